/*
 * Checks the DomainFactory singleton, which builds an object from JSON by looking up the creator
 * registered under the object's className. Registering under a name that is already taken replaces
 * the earlier creator. A missing or unregistered className throws IllegalArgumentException.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dradarix.dao.soomla.core.DomainFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class DomainFactoryTest
{
    /**
     * Returns the JSON's name field, which shows that the creator's result comes back from the
     * factory unchanged.
     */
    private static final DomainFactory.Creator<String> NAME = new DomainFactory.Creator<String>()
    {
        @Override public String create(JSONObject json) { return json.optString("name"); }
    };

    @Test
    public void RegisteredCreatorMakesTheNamedClassAndALaterOneReplacesIt() throws JSONException
    {
        DomainFactory factory = DomainFactory.getInstance();
        factory.registerCreator("Gem", new DomainFactory.Creator<String>()
        {
            @Override public String create(JSONObject json) { return "first"; }
        });
        // Registering again under "Gem" replaces the first creator, so "ruby" comes back rather
        // than "first".
        factory.registerCreator("Gem", NAME);

        String gem = factory.createWithJsonObject(new JSONObject().put("className", "Gem").put("name", "ruby"));
        assertEquals("ruby", gem);
    }

    @Test
    public void MissingOrUnregisteredClassNameThrows() throws JSONException
    {
        // The first object has no className, and the second names a class that nothing registered.
        for (JSONObject json : new JSONObject[] { new JSONObject().put("name", "ruby"), new JSONObject().put("className", "Coin") })
        {
            try
            {
                DomainFactory.getInstance().createWithJsonObject(json);
                fail(json.toString());
            } catch (IllegalArgumentException expected)
            {
            }
        }
    }
}
