package com.deltadna.android.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.deltadna.android.sdk.net.DDNANetReq;
import com.deltadna.android.sdk.net.DDNANetReqCb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the DeltaDNA analytics SDK, which no registry serves: only the members that
 * com.dradarix.dao.DeltaDNA calls. It does the SDK's work: events are queued and POSTed as JSON to
 * the collect URL, engagements are POSTed to the engage URL, each off the calling thread, and a
 * made user id is kept in the application's SharedPreferences across runs.
 */
public class DDNA
{
    private static final String PREFERENCES = "DDNA";
    private static final String USER_ID = "userID";
    private static DDNA _instance;

    private final Settings _settings = new Settings();
    private final Transaction _transaction = new Transaction();
    private final List<JSONObject> _events = new ArrayList<JSONObject>();
    private Application _application;
    private boolean _started;
    private String _environmentKey;
    private String _collectURL;
    private String _engageURL;
    private String _userID;
    private String _sessionID;
    private String _hashSecret;
    private String _clientVersion;

    public static synchronized DDNA inst()
    {
        if (_instance == null) { _instance = new DDNA(); }
        return _instance;
    }

    public void init(Application application)
    {
        _application = application;
    }

    public Settings settings()
    {
        return _settings;
    }

    /**
     * A null user id takes the one kept from an earlier run, or a new one on the first run.
     */
    public void startSDK(String environmentKey, String collectURL, String engageURL, String userID)
    {
        _environmentKey = environmentKey;
        _collectURL = collectURL;
        _engageURL = engageURL;
        String kept = Preferences().getString(USER_ID, null);
        _userID = userID != null ? userID : kept != null ? kept : UUID.randomUUID().toString();
        Preferences().edit().putString(USER_ID, _userID).apply();
        newSession();
        _started = true;

        if (kept == null && _settings._onFirstRunSendNewPlayerEvent) { recordEvent("newPlayer"); }
        if (_settings._onInitSendClientDeviceEvent)
        {
            recordEvent("clientDevice", Json("platform", platform(), "deviceName", Build.MODEL,
                                             "operatingSystemVersion", Build.VERSION.RELEASE));
        }
        if (_settings._onInitSendGameStartedEvent) { recordEvent("gameStarted", Json("clientVersion", _clientVersion)); }
    }

    public void newSession()
    {
        _sessionID = UUID.randomUUID().toString();
    }

    public void stopSDK()
    {
        _started = false;
    }

    public boolean started()          { return _started; }
    public String userID()            { return _userID; }
    public String sessionID()         { return _sessionID; }
    public String platform()          { return "ANDROID"; }
    public String environmentKey()    { return _environmentKey; }
    public String collectURL()        { return _collectURL; }
    public String engageURL()         { return _engageURL; }
    /**
     * The hash secret is only stored. Post never signs a request with it, unlike the DeltaDNA SDK,
     * which adds a hash of the payload to its request URLs when a secret is set.
     */
    public String hashSecret()        { return _hashSecret; }
    public void setHashSecret(String hashSecret)       { _hashSecret = hashSecret; }
    public String clientVersion()     { return _clientVersion; }
    public void setClientVersion(String clientVersion) { _clientVersion = clientVersion; }

    public void recordEvent(String name)
    {
        recordEvent(name, new JSONObject());
    }

    public void recordEvent(String name, EventBuilder params)
    {
        recordEvent(name, params.toJSONObject());
    }

    public void recordEvent(String name, JSONObject params)
    {
        CheckStarted();
        JSONObject event = Json("eventName", name, "userID", _userID, "sessionID", _sessionID,
                                "eventTimestamp", System.currentTimeMillis(), "eventParams", params);
        synchronized (_events) { _events.add(event); }
    }

    /**
     * Sends what is queued; the events leave the queue once the collect server takes them.
     */
    public void upload()
    {
        CheckStarted();
        final List<JSONObject> batch;
        synchronized (_events) { batch = new ArrayList<JSONObject>(_events); }
        final JSONObject body = Json("eventList", new JSONArray(batch));
        final String url = _collectURL;
        new Thread(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    Post(url, body);
                    synchronized (_events) { _events.removeAll(batch); }
                } catch (IOException e)
                {
                    Log.w("DDNA", "upload failed: " + e);
                }
            }
        }).start();
    }

    public void requestEngagement(String decisionPoint, JSONObject params, final DDNANetReqCb callback)
    {
        CheckStarted();
        final JSONObject body = Json("decisionPoint", decisionPoint, "userID", _userID,
                                     "sessionID", _sessionID, "parameters", params);
        final String url = _engageURL;
        new Thread(new Runnable()
        {
            @Override public void run()
            {
                JSONObject answer;
                try
                {
                    answer = new JSONObject(Post(url, body));
                } catch (IOException | JSONException e)
                {
                    Log.w("DDNA", "engagement failed: " + e);
                    callback.failed(new DDNANetReq(null));
                    return;
                }
                callback.done(new DDNANetReq(answer));
            }
        }).start();
    }

    public void clearPersistentData()
    {
        Preferences().edit().clear().apply();
        synchronized (_events) { _events.clear(); }
    }

    public Transaction transaction()
    {
        return _transaction;
    }

    public class Transaction
    {
        public void buyVirtualCurrency(String receipt, String itemName, int itemAmount, String itemCurrencyType,
                                       String realCurrencyType, int realCurrencyAmount, String receiptCurrency)
        {
            recordEvent("transaction", Json("receipt", receipt, "itemName", itemName, "itemAmount", itemAmount,
                                             "itemCurrencyType", itemCurrencyType, "realCurrencyType", realCurrencyType,
                                             "realCurrencyAmount", realCurrencyAmount, "receiptCurrency", receiptCurrency));
        }
    }

    /**
     * Each setting reads back as set; the timeout applies to every request this SDK sends.
     */
    public static class Settings
    {
        private boolean _onFirstRunSendNewPlayerEvent = true;
        private boolean _onInitSendClientDeviceEvent = true;
        private boolean _onInitSendGameStartedEvent = true;
        /**
         * The retry delay and the retry count are kept but never read. A failed Post here is
         * logged once and not retried, unlike the SDK, which retries failed requests on these
         * settings.
         */
        private long _httpRequestRetryDelaySeconds = 2;
        private int _httpRequestMaxRetries = 0;
        private int _httpRequestTimeoutSeconds = 10;
        /**
         * The background upload settings are kept but no timer reads them. Events here leave the
         * queue only through an explicit upload(), whereas the SDK uploads on this schedule by
         * itself when the setting is on.
         */
        private boolean _backgroundEventUpload = true;
        private int _backgroundEventUploadStartDelaySeconds = 0;
        private int _backgroundEventUploadRepeatRateSeconds = 60;

        public boolean onFirstRunSendNewPlayerEvent()                 { return _onFirstRunSendNewPlayerEvent; }
        public void setOnFirstRunSendNewPlayerEvent(boolean value)    { _onFirstRunSendNewPlayerEvent = value; }
        public boolean onInitSendClientDeviceEvent()                  { return _onInitSendClientDeviceEvent; }
        public void setOnInitSendClientDeviceEvent(boolean value)     { _onInitSendClientDeviceEvent = value; }
        public boolean onInitSendGameStartedEvent()                   { return _onInitSendGameStartedEvent; }
        public void setOnInitSendGameStartedEvent(boolean value)      { _onInitSendGameStartedEvent = value; }
        public long httpRequestRetryDelaySeconds()                    { return _httpRequestRetryDelaySeconds; }
        public void setHttpRequestRetryDelaySeconds(long value)       { _httpRequestRetryDelaySeconds = value; }
        public int httpRequestMaxRetries()                            { return _httpRequestMaxRetries; }
        public void setHttpRequestMaxRetries(int value)               { _httpRequestMaxRetries = value; }
        public int httpRequestTimeoutSeconds()                        { return _httpRequestTimeoutSeconds; }
        public void setHttpRequestTimeoutSeconds(int value)           { _httpRequestTimeoutSeconds = value; }
        public boolean backgroundEventUpload()                        { return _backgroundEventUpload; }
        public void setBackgroundEventUpload(boolean value)           { _backgroundEventUpload = value; }
        public int backgroundEventUploadStartDelaySeconds()           { return _backgroundEventUploadStartDelaySeconds; }
        public void setBackgroundEventUploadStartDelaySeconds(int value) { _backgroundEventUploadStartDelaySeconds = value; }
        public int backgroundEventUploadRepeatRateSeconds()           { return _backgroundEventUploadRepeatRateSeconds; }
        public void setBackgroundEventUploadRepeatRateSeconds(int value) { _backgroundEventUploadRepeatRateSeconds = value; }
    }

    private void CheckStarted()
    {
        if (!_started) { throw new IllegalStateException("SDK not started"); }
    }

    private SharedPreferences Preferences()
    {
        return _application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * POSTs the JSON and answers the body of a 2xx answer; anything else throws.
     */
    private String Post(String url, JSONObject body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(_settings._httpRequestTimeoutSeconds * 1000);
            connection.setReadTimeout(_settings._httpRequestTimeoutSeconds * 1000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) { throw new IOException("HTTP " + connection.getResponseCode()); }
            try (InputStream in = connection.getInputStream())
            {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally
        {
            connection.disconnect();
        }
    }

    /**
     * A JSON object of the given key, value pairs.
     */
    private static JSONObject Json(Object... pairs)
    {
        try
        {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) { object.put((String) pairs[i], pairs[i + 1]); }
            return object;
        } catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
