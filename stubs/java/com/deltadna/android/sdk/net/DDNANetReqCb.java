package com.deltadna.android.sdk.net;

/**
 * Stand-in for the DeltaDNA SDK's request callback (see com.deltadna.android.sdk.DDNA).
 */
public interface DDNANetReqCb
{
    void progress(DDNANetReq req);
    void done(DDNANetReq req);
    void failed(DDNANetReq req);
}
