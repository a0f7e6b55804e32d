package com.deltadna.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DeltaDNA SDK's event parameters (see DDNA): the engine adds them, DDNA records
 * them with the event.
 */
public class EventBuilder
{
    private final JSONObject _params = new JSONObject();

    public EventBuilder addParam(String key, Object value)
    {
        try
        {
            _params.put(key, value);
        } catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    JSONObject toJSONObject()
    {
        return _params;
    }
}
