/*
 * Builds a TestPanel on the started activity and waits in real time for its popup to show. It then
 * clicks the six buttons by id, from 6 down to 1, and checks that the engine heard one matching
 * call per click, in click order.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;

public class TestPanelTest extends StartedGame
{
    @Test
    public void PanelShowsAfterTenSecondsAndEachButtonCallsItsTest() throws InterruptedException
    {
        TestPanel panel = new TestPanel(_activity);
        long start = System.currentTimeMillis();
        // Sleeps 100 ms and runs the main looper on each pass, for at most 15 s. The popup has to
        // show no sooner than 10 s after the panel was built.
        while (!panel._popup.isShowing() && System.currentTimeMillis() - start < 15000)
        {
            Thread.sleep(100);
            Idle();
        }
        assertTrue(panel._popup.isShowing());
        assertTrue(System.currentTimeMillis() - start >= 10000);

        ViewGroup buttons = (ViewGroup) panel._popup.getContentView();
        assertEquals(6, buttons.getChildCount());
        for (int n = 6; n >= 1; n--) { buttons.findViewById(n).performClick(); }
        // subList(1, 7) skips the first engine call logged before the clicks and takes the next
        // six.
        assertEquals(Arrays.asList("TestPanel.test6()", "TestPanel.test5()", "TestPanel.test4()",
                                   "TestPanel.test3()", "TestPanel.test2()", "TestPanel.test1()"),
                     Engine().subList(1, 7));
    }
}
