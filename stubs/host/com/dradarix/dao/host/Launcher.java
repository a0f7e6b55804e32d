package com.dradarix.dao.host;

import com.dradarix.dao.DaoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, a stand-in for Android's launcher: it starts DaoActivity under Robolectric with the
 * log on stdout (the engine stand-in's lines have tag Modularis), then closes it. Run by the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void Launch()
    {
        ShadowLog.stream = System.out;
        ActivityController<DaoActivity> game = Robolectric.buildActivity(DaoActivity.class).create().start().resume();
        game.pause().stop().destroy();
    }
}
