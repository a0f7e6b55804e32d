package com.dradarix.dao;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Alone in its class: Firebase Analytics keeps the first activity it saw for the whole process.
 */
public class FirebaseTest extends StartedGame
{
    @Test
    public void CurrentScreenIsSetOnTheUiThreadWithAnEmptyClassAsNone() throws InterruptedException
    {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        Thread engine = new Thread(new Runnable()
        {
            @Override public void run()
            {
                _activity.FirebaseAnalyticsSetCurrentScreen("menu", "");
            }
        });
        engine.start();
        engine.join();
        Idle();

        assertTrue(Logs("FA").contains("Setting current screen to name, class: menu, DaoActivity"));
    }
}
