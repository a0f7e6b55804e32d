package com.dradarix.dao.soomla.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A generic domain factory for creating objects
 */
public class DomainFactory {
    /**
     * callback interface to assign creators by class name
     */
    public interface Creator<T> {
        T create(JSONObject json);
    }

    public static transient volatile DomainFactory INSTANCE = null;
    /**
     * Lazy creation; the lock is only taken while INSTANCE is still null.
     */
    public static DomainFactory getInstance() {
        if (INSTANCE == null) {
            synchronized (DomainFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DomainFactory();
                }
            }
        }
        return INSTANCE;
    }

    private Map<String, Creator<?>> creators = new HashMap<String, Creator<?>>();

    /**
     * Registering a typeName again replaces the earlier creator.
     */
    public void registerCreator(String typeName, Creator<?> creator) {
        this.creators.put(typeName, creator);
    }

    @SuppressWarnings("unchecked") //as long as we register correctly, the casting should never throw a ClassCastException
    public <T> T createWithJsonObject(JSONObject json) {
        // The JSON must carry "className". A missing or unregistered name throws
        // IllegalArgumentException.
        String typeName = json.optString("className", null);
        if (typeName == null) {
            throw new IllegalArgumentException();
        }

        // Unchecked due to erasure: a mismatched creator only fails with ClassCastException where
        // the caller uses the result.
        Creator<T> creator = (Creator<T>) this.creators.get(typeName);
        if (creator == null) {
            throw new IllegalArgumentException();
        }
        return creator.create(json);
    }

}
