/*
 * Runs the game's DeltaDNA wrapper against a local HTTP server on a free port. The server queues
 * each JSON request body and answers the collect and engage paths. Every test begins with the SDK
 * stopped and its persistent data cleared, starts it against the server's URLs, acts, and then
 * reads either the queued requests or the engine's recorded calls. Uploaded forces an upload and
 * takes the next queued request as the event batch, so it relies on nothing else having been sent
 * before it.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.deltadna.android.sdk.EventBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The game's collect and engage servers stand on 127.0.0.1: the collect server keeps what it is
 * sent, the engage server answers the decision point "shop" and fails every other.
 */
public class DeltaDNATest extends StartedGame
{
    /**
     * The server's thread fills this queue and the test thread drains it. Because it is a blocking
     * queue, the test can wait for a request with a timeout.
     */
    private final BlockingQueue<JSONObject> _sent = new LinkedBlockingQueue<JSONObject>();
    private HttpServer _server;
    private String _url;
    private DeltaDNA _deltaDNA;

    @Before
    public void Serve() throws IOException
    {
        // Port 0 asks the system for any free port, which is read back below to build the URLs.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", new HttpHandler()
        {
            @Override public void handle(HttpExchange exchange) throws IOException
            {
                try
                {
                    // A body that isn't a JSON object throws before it is queued and gets a 400.
                    // An engage request with no decisionPoint is queued but still gets a 400.
                    JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    _sent.add(request);
                    boolean shop = exchange.getRequestURI().getPath().equals("/engage") && request.getString("decisionPoint").equals("shop");
                    // Engage with decision point "shop" gets 200 and the offer. Collect always
                    // gets 200 with an empty object. Any other decision point or path gets 500.
                    Answer(exchange, shop || exchange.getRequestURI().getPath().equals("/collect") ? 200 : 500,
                           shop ? "{\"offer\":\"gems\"}" : "{}");
                } catch (JSONException e)
                {
                    Answer(exchange, 400, "{}");
                }
            }
        });
        _server.start();
        _url = "http://127.0.0.1:" + _server.getAddress().getPort();
        _deltaDNA = _activity.GetDeltaDNA();
        // Stopping and clearing here keeps the user id and any events from start-up or an earlier
        // test out of this test.
        _deltaDNA.Stop();
        _deltaDNA.ClearPersistentData();
    }

    private static void Answer(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact length must be sent before the body is written, and closing the stream ends
        // the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
    }

    @After
    public void StopServing()
    {
        // Stops the SDK first, then shuts the server down with no grace delay.
        _deltaDNA.Stop();
        _server.stop(0);
    }

    private void StartSDK()
    {
        // Both URLs point at the same local server, whose handler tells them apart by path.
        _deltaDNA.Start("env-key", _url + "/collect", _url + "/engage", "");
    }

    /**
     * Uploads what is queued, and answers the events that arrived by name.
     */
    private Map<String, JSONObject> Uploaded() throws InterruptedException, JSONException
    {
        _deltaDNA.Upload();
        // Waits up to ten seconds for the batch. If nothing arrives, poll returns null and the
        // dereference fails the test.
        JSONArray events = _sent.poll(10, TimeUnit.SECONDS).getJSONArray("eventList");
        Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
        // Events with the same name overwrite one another, so only the last event of each name is
        // kept.
        for (int i = 0; i < events.length(); i++) { byName.put(events.getJSONObject(i).getString("eventName"), events.getJSONObject(i)); }
        return byName;
    }

    @Test
    public void StartWithNoUserIdMakesOneAndASession()
    {
        StartSDK();
        String session = _deltaDNA.GetSessionID();
        // NewSession must replace the session id that was set at start.
        _deltaDNA.NewSession();

        assertTrue(_deltaDNA.IsStarted());
        assertFalse(_deltaDNA.GetUserID().isEmpty());
        assertNotEquals(session, _deltaDNA.GetSessionID());
        assertEquals("env-key", _deltaDNA.GetEnvironmentKey());
        assertEquals(_url + "/collect", _deltaDNA.GetCollectUrl());
        assertEquals(_url + "/engage", _deltaDNA.GetEngageUrl());
    }

    @Test
    public void RecordedEventsArriveAtTheCollectServerWithTheirParameters() throws Exception
    {
        StartSDK();
        _deltaDNA.RecordEvent("levelStarted");
        _deltaDNA.RecordEvent("levelWon", new JSONObject().put("stars", 3));
        _deltaDNA.RecordEvent("itemFound", new EventBuilder().addParam("item", "sword"));
        Map<String, JSONObject> events = Uploaded();

        // Start-up events that the SDK adds by itself arrive in the same batch as the recorded
        // ones.
        assertTrue(events.keySet().containsAll(Arrays.asList("newPlayer", "clientDevice", "gameStarted", "levelStarted")));
        // Parameters given as a JSONObject and as an EventBuilder both end up under eventParams.
        assertEquals(3, events.get("levelWon").getJSONObject("eventParams").getInt("stars"));
        assertEquals("sword", events.get("itemFound").getJSONObject("eventParams").getString("item"));
        assertEquals(_deltaDNA.GetUserID(), events.get("levelWon").getString("userID"));
        assertEquals(_deltaDNA.GetSessionID(), events.get("levelWon").getString("sessionID"));
    }

    @Test
    public void PurchaseArrivesAsATransactionEvent() throws Exception
    {
        StartSDK();
        _deltaDNA.BuyVirtualCurrency("Gems", 100, "PREMIUM", "EUR", 199, "receipt-1", "EUR");
        JSONObject transaction = Uploaded().get("transaction").getJSONObject("eventParams");

        // Amounts arrive as given, 100 of the item and 199 of real currency, with no conversion.
        assertEquals("Gems", transaction.getString("itemName"));
        assertEquals(100, transaction.getInt("itemAmount"));
        assertEquals(199, transaction.getInt("realCurrencyAmount"));
        assertEquals("receipt-1", transaction.getString("receipt"));
    }

    @Test
    public void EngagementAnswerOrFailureReachesTheEngine() throws Exception
    {
        StartSDK();
        _deltaDNA.RequestEngagement("shop", new JSONObject().put("level", 4));
        // The server queues the request before it answers, so by the time the engine is told,
        // _sent already holds the request.
        assertEquals("DeltaDNA.OnEngagementResponse(true, {\"offer\":\"gems\"})", AwaitEngine("DeltaDNA.OnEngagementResponse"));
        JSONObject asked = _sent.take();
        assertEquals(4, asked.getJSONObject("parameters").getInt("level"));
        assertEquals(_deltaDNA.GetUserID(), asked.getString("userID"));

        _deltaDNA.RequestEngagement("arena", new JSONObject());
        // "arena" gets a 500, which reaches the engine as a failure with a null body.
        assertEquals("DeltaDNA.OnEngagementResponse(false, null)", AwaitEngine("DeltaDNA.OnEngagementResponse(false"));
    }

    @Test
    public void ClearingPersistentDataGivesANewUserIdOnTheNextStart()
    {
        StartSDK();
        String user = _deltaDNA.GetUserID();
        _deltaDNA.Stop();
        StartSDK();
        // Without clearing, the stored user id survives a stop and restart.
        assertEquals(user, _deltaDNA.GetUserID());

        _deltaDNA.Stop();
        _deltaDNA.ClearPersistentData();
        StartSDK();
        assertNotEquals(user, _deltaDNA.GetUserID());
    }

    @Test
    public void CallsBeforeStartDoNotThrow()
    {
        // Before Start, each of these calls must do nothing rather than throw.
        _deltaDNA.RecordEvent("early");
        _deltaDNA.RecordEvent("early", new JSONObject());
        _deltaDNA.RecordEvent("early", new EventBuilder());
        _deltaDNA.Upload();
        _deltaDNA.RequestEngagement("shop", new JSONObject());
        assertFalse(_deltaDNA.IsStarted());
    }

    @Test
    public void TimeoutAndRetryDelayAreSeparateSettings()
    {
        _deltaDNA.SetHttpRequestRetryDelaySeconds(3);
        _deltaDNA.SetHttpRequestTimeoutSeconds(20);

        // Setting one value must not overwrite the other.
        assertEquals(3, _deltaDNA.GetHttpRequestRetryDelaySeconds());
        assertEquals(20, _deltaDNA.GetHttpRequestTimeoutSeconds());
    }
}
