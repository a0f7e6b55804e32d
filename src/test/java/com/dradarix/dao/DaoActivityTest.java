/*
 * Exercises DaoActivity as a started game. It covers singleton wiring at start, the application's
 * MultiDex install and memory logging, the dispatch of lifecycle events, back presses and activity
 * results to listeners, and the share chooser. Recorder is a DaoActivity.Listener that writes each
 * event it hears, prefixed with its name, into a list that all recorders in a test share, so one
 * list shows the interleaving across listeners. Lifecycle steps come from the _game controller.
 * Results are fed either by calling onActivityResult directly or through Robolectric's shadow.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class DaoActivityTest extends StartedGame
{
    /**
     * Writes down every event it hears under its name; handles back presses when told to.
     */
    static class Recorder implements DaoActivity.Listener
    {
        private final String _name;
        private final List<String> _heard;
        /**
         * This is the value ActivityBackPressed returns; true claims the press and ends the
         * dispatch.
         */
        private final boolean _handlesBack;

        Recorder(String name, List<String> heard, boolean handlesBack)
        {
            _name = name;
            _heard = heard;
            _handlesBack = handlesBack;
        }

        public void ActivityCreated(DaoActivity activity)   { _heard.add(_name + " created"); }
        public void ActivityStarted(DaoActivity activity)   { _heard.add(_name + " started"); }
        public void ActivityResumed(DaoActivity activity)   { _heard.add(_name + " resumed"); }
        public void ActivityPaused(DaoActivity activity)    { _heard.add(_name + " paused"); }
        public void ActivityStopped(DaoActivity activity)   { _heard.add(_name + " stopped"); }
        public void ActivityDestroyed(DaoActivity activity) { _heard.add(_name + " destroyed"); }

        public boolean ActivityBackPressed(DaoActivity activity)
        {
            _heard.add(_name + " back");
            return _handlesBack;
        }

        public void ActivityResult(DaoActivity activity, int requestCode, int resultCode, Intent data)
        {
            _heard.add(_name + " result " + requestCode);
        }
    }

    /**
     * Every Recorder in a test shares this list, so its order is the dispatch order across all
     * listeners.
     */
    private final List<String> _heard = new ArrayList<String>();

    @Test
    public void StartSetsUpTheSdksAndTheEngine()
    {
        assertSame(_activity, DaoActivity.GetInstance());
        assertSame(_activity.GetNotificationsManager(), OSNotificationsManager.GetInstance());
        assertTrue(_activity.GetChartBoost().IsInitialized());
        assertTrue(Engine().contains("ChartBoost.DidInitialize()"));
        assertEquals(2, _activity.GetVersionCode());
    }

    @Test
    public void ApplicationInstallsMultiDexAndLogsMemoryEvents()
    {
        DaoApplication application = (DaoApplication) RuntimeEnvironment.getApplication();
        // The install entry is already in the log from the application's start-up, before any test
        // code runs.
        assertTrue(Logs("MultiDex").contains("install"));
        application.onLowMemory();
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Only these two calls log under the tag, one entry each, and start-up adds nothing else
        // there.
        assertEquals(Arrays.asList("onLowMemory", "onTrimMemory"), Logs("Dao"));
    }

    @Test
    public void ListenersHearTheLifecycleInTheOrderAdded()
    {
        Recorder first = new Recorder("first", _heard, false);
        Recorder second = new Recorder("second", _heard, false);
        _activity.AddListener(first);
        _activity.AddListener(second);
        // Adding first again moves it behind second rather than duplicating it. That is why second
        // hears each event before first, and first hears each event only once.
        _activity.AddListener(first);
        _game.pause().stop();
        // Removing second between stop and destroy leaves only first to hear the destroy.
        _activity.DeleteListener(second);
        _game.destroy();

        // Start-up events are absent because the recorders were added after start-up ran.
        assertEquals(Arrays.asList("second paused", "first paused", "second stopped", "first stopped", "first destroyed"), _heard);
    }

    @Test
    public void FirstListenerThatHandlesBackPressStopsTheChain()
    {
        _activity.AddListener(new Recorder("a", _heard, false));
        _activity.AddListener(new Recorder("b", _heard, true));
        _activity.AddListener(new Recorder("c", _heard, false));
        // Dispatch walks the listeners in order and stops at b, the first to return true, so c
        // never hears the press.
        _activity.onBackPressed();

        assertEquals(Arrays.asList("a back", "b back"), _heard);
        // A handled press leaves the activity running.
        assertFalse(_activity.isFinishing());
    }

    @Test
    public void UnhandledBackPressFinishes()
    {
        // With no listener claiming it, the press falls through to finishing the activity.
        _activity.onBackPressed();
        assertTrue(_activity.isFinishing());
    }

    @Test
    public void ShareResultsReachOnlyTheEngineAndOtherResultsEveryListener()
    {
        _activity.AddListener(new Recorder("a", _heard, false));
        _activity.AddListener(new Recorder("b", _heard, false));
        // 0x6666 is the share chooser's request code. Results carrying it go to the engine and not
        // to listeners.
        _activity.onActivityResult(0x6666, Activity.RESULT_OK, null);
        _activity.onActivityResult(0x6666, Activity.RESULT_CANCELED, null);
        _activity.onActivityResult(0x6666, Activity.RESULT_FIRST_USER, null);
        // Any other request code goes to every listener and not to the engine.
        _activity.onActivityResult(7, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList("a result 7", "b result 7"), _heard);
        // Only RESULT_OK counts as success; a cancel and a user-defined code both report false.
        // Entry 0 is the start-up call.
        assertEquals(Arrays.asList("DaoActivity.OnShareResult(true)", "DaoActivity.OnShareResult(false)",
                                   "DaoActivity.OnShareResult(false)"), Engine().subList(1, 4));
    }

    @Test
    public void ShareTextAndFileOpenAChooserWhoseResultReachesTheEngine()
    {
        _activity.ShareText("New record!", "text/plain", "Tell a friend");
        IntentForResult text = shadowOf(_activity).getNextStartedActivityForResult();
        _activity.ShareFile("file:///sdcard/record.png", "image/png", "Send the picture", "unused");
        IntentForResult file = shadowOf(_activity).getNextStartedActivityForResult();

        Intent sendText = Chosen(text, "Tell a friend");
        assertEquals("New record!", sendText.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", sendText.getType());
        Intent sendFile = Chosen(file, "Send the picture");
        assertEquals(Uri.parse("file:///sdcard/record.png"), sendFile.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", sendFile.getType());

        // Feeding the result through the shadow uses the activity's own result path with the
        // chooser intent it started.
        shadowOf(_activity).receiveResult(file.intent, Activity.RESULT_OK, null);
        assertTrue(Engine().contains("DaoActivity.OnShareResult(true)"));
    }

    /**
     * Checks the chooser wrapping that both share calls produce, then returns the inner
     * ACTION_SEND intent so the caller can check its content.
     */
    private static Intent Chosen(IntentForResult chooser, String title)
    {
        assertEquals(0x6666, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(title, chooser.intent.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
