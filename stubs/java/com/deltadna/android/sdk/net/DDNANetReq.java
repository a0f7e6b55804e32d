package com.deltadna.android.sdk.net;

import org.json.JSONObject;

/**
 * Stand-in for a DeltaDNA SDK request (see com.deltadna.android.sdk.DDNA): what its server answered.
 */
public class DDNANetReq
{
    private final JSONObject _jsonObject;

    public DDNANetReq(JSONObject jsonObject)
    {
        _jsonObject = jsonObject;
    }

    /**
     * The answer's JSON; null when the request failed.
     */
    public JSONObject jsonObject()
    {
        return _jsonObject;
    }
}
