package com.dradarix.dao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts DaoActivity as the launcher does before each test and closes it after; Engine() reads
 * what reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame
{
    protected ActivityController<DaoActivity> _game;
    protected DaoActivity _activity;

    @Before
    public void Start()
    {
        _game = Robolectric.buildActivity(DaoActivity.class).setup();
        _activity = _game.get();
    }

    @After
    public void Close()
    {
        if (!_activity.isDestroyed()) { _game.pause().stop().destroy(); }
    }

    /**
     * Runs what is posted to the main looper, as the UI thread would.
     */
    protected static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The engine's calls so far, one "Class.Method(arguments)" each.
     */
    protected static List<String> Engine()
    {
        return Logs("Modularis");
    }

    protected static List<String> Logs(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) { messages.add(item.msg); }
        return messages;
    }

    /**
     * Waits for a call that comes from another thread or through the main looper, and answers it.
     */
    protected static String AwaitEngine(String prefix) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            Idle();
            for (String call : Engine()) { if (call.startsWith(prefix)) { return call; } }
            Thread.sleep(100);
        }
        fail("the engine never heard " + prefix);
        return null;
    }
}
