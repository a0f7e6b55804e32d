/*
 * Builds a full-screen popup holding six coloured buttons, each wired to one native test method,
 * and shows it ten seconds after the panel is constructed. The constructor first builds the popup
 * and keeps the screen on, then starts a one-shot Timer whose task calls ShowPopup from a
 * background thread. ShowPopup posts the display work to the UI thread, and clicks are routed to
 * test1 through test6 by button id.
 */
package com.dradarix.dao;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestPanel {

    PopupWindow _popup;
    DaoActivity _activity;

    public TestPanel(DaoActivity activity) {
        _activity = activity;
        // The popup has to exist before the timer task can show it; this call builds it
        // synchronously, before the timer is scheduled.
        InitTestPanel();
        // The Timer fires on its own background thread, so ShowPopup has to hand the popup work to
        // the UI thread.
        Timer t = new Timer();
        // One-shot delay of 10000 ms, which is ten seconds.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                ShowPopup();
                // Cancelling after the single run ends the timer's background thread.
                t.cancel();
            }
        }, 10000);
    }

    private void InitTestPanel() {
        // The screen stays on for as long as this activity's window is visible.
        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        _popup = new PopupWindow(_activity);
        // Matching the parent in both dimensions makes the popup fill the window.
        _popup.setWindowLayoutMode(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With clipping off, the popup window may extend past the screen edges.
        _popup.setClippingEnabled(false);

        LinearLayout mainLayout = new LinearLayout(_activity);

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Ids 1 to 6 come from the button loop below, and each id maps to the test of the
                // same number; any other id is ignored.
                switch (v.getId()) {
                    case 1: test1(); break;
                    case 2: test2(); break;
                    case 3: test3(); break;
                    case 4: test4(); break;
                    case 5: test5(); break;
                    case 6: test6(); break;
                    default:
                        break;
                }
            }
        };

        ArrayList<Button> buttons = new ArrayList<Button>();
        // Builds exactly six buttons; the switch above has one case per button.
        for (int n = 1; n <= 6; ++n) {
            Button button = new Button(_activity);
            button.setWidth(200);
            button.setHeight(200);
            button.setBackgroundColor(Color.BLUE);
            button.setText("zlibu " + Integer.toString(n));
            // The listener dispatches on this id, so the ids must stay unique and match the switch
            // cases.
            button.setId(n);
            button.setOnClickListener(clickListener);
            buttons.add(button);
            mainLayout.addView(button);
        }

        // Overrides the loop's blue so each button gets its own colour; index 0 is the button with
        // id 1.
        buttons.get(0).setBackgroundColor(Color.BLUE);
        buttons.get(1).setBackgroundColor(Color.GREEN);
        buttons.get(2).setBackgroundColor(Color.RED);
        buttons.get(3).setBackgroundColor(Color.YELLOW);
        // Opaque colours in ARGB form, with an alpha byte of FF.
        buttons.get(4).setBackgroundColor(0xFF0080FF);
        buttons.get(5).setBackgroundColor(0xFF00FF80);

        _popup.setContentView(mainLayout);
    }

    /**
     * Runs on the Timer thread, so it logs there and defers all popup work to the UI thread.
     */
    private void ShowPopup() {
        Log.d("zlibu", "zlibu ShowPopup()");
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout mainLayout = new LinearLayout(_activity);
                // Places the popup at the bottom edge with no offset.
                _popup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                _popup.update();
            }
        });
    }

    /**
     * Declared native, with no Java body; they are reached only through the buttons' click
     * listener.
     */
    private static native void test1();
    private static native void test2();
    private static native void test3();
    private static native void test4();
    private static native void test5();
    private static native void test6();
}
