/*
 * Thin bridge from the game to the DeltaDNA SDK singleton, which it initializes with the
 * application when constructed. Getter and setter pairs forward straight to DDNA.inst() and its
 * settings object, so every instance of this class reads and writes the same shared SDK state.
 * Stop, event recording, upload and purchase calls also forward, wrapped so that SDK exceptions
 * are printed and swallowed. RequestEngagement answers asynchronously through the native
 * OnEngagementResponse callback.
 */
package com.dradarix.dao;

import android.app.Activity;
import android.util.Log;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.EventBuilder;
import com.deltadna.android.sdk.net.DDNANetReq;
import com.deltadna.android.sdk.net.DDNANetReqCb;

import org.json.JSONObject;

public class DeltaDNA
{
    /**
     * Used only to reach the Application for SDK initialization.
     */
    private Activity _activity;

    public DeltaDNA(Activity activity)
    {
        _activity = activity;

        // Runs init on every construction, passing the Application rather than the activity.
        DDNA.inst().init(_activity.getApplication());
    }

    public boolean GetOnFirstRunSendNewPlayerEvent()
    {
        return DDNA.inst().settings().onFirstRunSendNewPlayerEvent();
    }

    public void SetOnFirstRunSendNewPlayerEvent(boolean onFirstRun)
    {
        DDNA.inst().settings().setOnFirstRunSendNewPlayerEvent(onFirstRun);
    }

    public boolean GetOnStartSendClientDeviceEvent()
    {
        return DDNA.inst().settings().onInitSendClientDeviceEvent();
    }

    public void SetOnStartSendClientDeviceEvent(boolean onStart)
    {
        DDNA.inst().settings().setOnInitSendClientDeviceEvent(onStart);
    }

    public boolean GetOnStartSendGameStartedEvent()
    {
        return DDNA.inst().settings().onInitSendGameStartedEvent();
    }

    public void SetOnStartSendGameStartedEvent(boolean onStart)
    {
        DDNA.inst().settings().setOnInitSendGameStartedEvent(onStart);
    }

    public int GetHttpRequestRetryDelaySeconds()
    {
        // The cast narrows the SDK's value to int.
        return (int) DDNA.inst().settings().httpRequestRetryDelaySeconds();
    }

    public void SetHttpRequestRetryDelaySeconds(int delay)
    {
        DDNA.inst().settings().setHttpRequestRetryDelaySeconds(delay);
    }

    public int GetHttpRequestMaxTries()
    {
        // Reads the SDK's maximum retry count; the setter below writes the same setting.
        return DDNA.inst().settings().httpRequestMaxRetries();
    }

    public void SetHttpRequestMaxTries(int maxTries)
    {
        DDNA.inst().settings().setHttpRequestMaxRetries(maxTries);
    }

    public int GetHttpRequestTimeoutSeconds()
    {
        return DDNA.inst().settings().httpRequestTimeoutSeconds();
    }

    public void SetHttpRequestTimeoutSeconds(int timeout)
    {
        DDNA.inst().settings().setHttpRequestTimeoutSeconds(timeout);
    }

    public boolean GetBackgroundEventUpload()
    {
        return DDNA.inst().settings().backgroundEventUpload();
    }

    public void SetBackgroundEventUpload(boolean backgroundUpload)
    {
        DDNA.inst().settings().setBackgroundEventUpload(backgroundUpload);
    }

    public int GetBackgroundEventUploadStartDelaySeconds()
    {
        return DDNA.inst().settings().backgroundEventUploadStartDelaySeconds();
    }

    public void SetBackgroundEventUploadStartDelaySeconds(int delay)
    {
        DDNA.inst().settings().setBackgroundEventUploadStartDelaySeconds(delay);
    }

    public int GetBackgroundEventUploadRepeatRateSeconds()
    {
        return DDNA.inst().settings().backgroundEventUploadRepeatRateSeconds();
    }

    public void SetBackgroundEventUploadRepeatRateSeconds(int repeatRate)
    {
        DDNA.inst().settings().setBackgroundEventUploadRepeatRateSeconds(repeatRate);
    }

    public String GetHashSecret()
    {
        return DDNA.inst().hashSecret();
    }

    public void SetHashSecret(String hashSecret)
    {
        DDNA.inst().setHashSecret(hashSecret);
    }

    public String GetClientVersion()
    {
        return DDNA.inst().clientVersion();
    }

    public void SetClientVersion(String clientVersion)
    {
        DDNA.inst().setClientVersion(clientVersion);
    }

    public String GetPushNotificationToken()
    {
        return "";
    }

    public void SetPushNotificationToken(String pushNotificationToken)
    {
    }

    /**
     * Values read from here down come straight from the shared SDK instance; this class caches
     * nothing.
     */
    public String GetEnvironmentKey()
    {
        return DDNA.inst().environmentKey();
    }

    public String GetCollectUrl()
    {
        return DDNA.inst().collectURL();
    }

    public String GetEngageUrl()
    {
        return DDNA.inst().engageURL();
    }

    public String GetUserID()
    {
        return DDNA.inst().userID();
    }

    public String GetSessionID()
    {
        return DDNA.inst().sessionID();
    }

    public String GetPlatform()
    {
        return DDNA.inst().platform();
    }

    public boolean IsStarted()
    {
        return DDNA.inst().started();
    }

    public boolean IsUploading()
    {
        Log.d("DeltaDNA", "IsUploading() not implemented");
        return false;
    }

    public void Start(String envKey, String collectUrl, String engageUrl, String overrideUserId)
    {
        // overrideUserId must be non-null, or isEmpty throws. An empty string becomes null, so the
        // SDK receives no override rather than an empty user ID. This call is not wrapped in try,
        // so SDK exceptions reach the caller.
        if (overrideUserId.isEmpty())
        {
            overrideUserId = null;
        }

        DDNA.inst().startSDK(envKey, collectUrl, engageUrl, overrideUserId);
    }

    public void NewSession()
    {
        DDNA.inst().newSession();
    }

    public void Stop()
    {
        // Exceptions from the SDK are printed and swallowed here and in the other wrapped calls
        // below, so callers get no failure signal; only RequestEngagement still answers the engine.
        try
        {
            DDNA.inst().stopSDK();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void RecordEvent(String eventName)
    {
        try
        {
            DDNA.inst().recordEvent(eventName);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void RecordEvent(String eventName, JSONObject eventParams)
    {
        try
        {
            DDNA.inst().recordEvent(eventName, eventParams);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void RecordEvent(String eventName, EventBuilder eventParams)
    {
        try
        {
            DDNA.inst().recordEvent(eventName, eventParams);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void RequestEngagement(String decisionPoint, JSONObject engagementParams)
    {
        try
        {
            // The result goes to native code through OnEngagementResponse, also when
            // requestEngagement itself throws.
            DDNA.inst().requestEngagement(decisionPoint, engagementParams, new DDNANetReqCb()
            {
                // Progress updates are ignored; native code hears only the final outcome.
                @Override public void progress(DDNANetReq req)
                {
                }

                @Override public void done(DDNANetReq req)
                {
                    // On success, native code receives true and the request's JSON response.
                    OnEngagementResponse(true, req.jsonObject());
                }

                @Override public void failed(DDNANetReq req)
                {
                    // Failure passes false with a null response, the same values the catch block
                    // below sends when the call throws.
                    OnEngagementResponse(false, null);
                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
            OnEngagementResponse(false, null);
        }
    }

    public void Upload()
    {
        try
        {
            DDNA.inst().upload();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void ClearPersistentData()
    {
        // Unlike the wrapped calls, exceptions from clearing persistent data reach the caller.
        DDNA.inst().clearPersistentData();
    }

    public void BuyVirtualCurrency(String itemName,
                                   int itemAmount,
                                   String itemCurrencyType,
                                   String realCurrencyType,
                                   int realCurrencyAmount,
                                   String receipt,
                                   String receiptCurrency)
    {
        try
        {
            // The SDK takes the receipt first, so it moves to the front of the call. The other
            // arguments keep their order from this method's parameter list.
            DDNA.inst().transaction().buyVirtualCurrency(receipt,
                                                   itemName,
                                                   itemAmount,
                                                   itemCurrencyType,
                                                   realCurrencyType,
                                                   realCurrencyAmount,
                                                   receiptCurrency);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public native void Test(JSONObject json);
    /**
     * Implemented in native code, and called from the engagement callbacks or from the catch block
     * in RequestEngagement.
     */
    private native void OnEngagementResponse(boolean success, JSONObject response);
}
