/*
 * Hosts the native game as an Android NativeActivity. onCreate loads the native library, starts
 * crash reporting and builds the platform helpers, which the static GetInstance accessor and the
 * getters then expose. Each lifecycle callback is passed on, after the super call, to registered
 * Listener objects in registration order, as are back presses and activity results. Share requests
 * return under RC_SHARE and are reported only to native code through OnShareResult. Analytics and
 * share methods post their work to the UI thread, so callers on other threads can use them.
 */
package com.dradarix.dao;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soomla.SoomlaApp;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedList;
import java.util.List;

public class DaoActivity extends NativeActivity
{
    /**
     * Each callback receives this activity, and delivery follows the order of AddListener calls.
     */
    public interface Listener
    {
        void ActivityCreated(DaoActivity activity);
        void ActivityStarted(DaoActivity activity);
        void ActivityResumed(DaoActivity activity);
        void ActivityPaused(DaoActivity activity);
        void ActivityStopped(DaoActivity activity);
        void ActivityDestroyed(DaoActivity activity);

        // return false if event was not handled.
        boolean ActivityBackPressed(DaoActivity activity);
        void ActivityResult(DaoActivity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * Holds listeners in registration order without duplicates. Callbacks iterate this list
     * directly, so a listener must not add or remove listeners inside a callback, or the iterator
     * throws ConcurrentModificationException.
     */
    private List<Listener> _listeners;

    private FirebaseAnalytics _firebaseAnalytics;
    private OSNotificationsManager _notificationsManager;
    private Facebook _facebook;
    private ChartBoost _chartBoost;
    private DeltaDNA _deltaDNA;

    /**
     * Request code that marks share-chooser results, so onActivityResult can route them to native
     * code instead of to listeners.
     */
    private static final int RC_SHARE = 0x6666;

    /**
     * The constructor sets this to the most recently constructed activity. It is not reset in
     * onDestroy, so it keeps pointing at the last activity afterwards.
     */
    private static DaoActivity _instance;
    public static DaoActivity GetInstance()
    {
        return _instance;
    }

    public DaoActivity()
    {
        _instance = this;
        _listeners = new LinkedList<Listener>();
    }


    public void AddListener(final Listener listener)
    {
        // Removing first means that re-adding a registered listener moves it to the end instead of
        // registering it twice.
        _listeners.remove(listener);
        _listeners.add(listener);
    }

    public void DeleteListener(final Listener listener)
    {
        _listeners.remove(listener);
    }

    public int GetVersionCode()
    {
        // Reads the versionCode of this app's own package. On any exception it logs the message
        // and returns 1 as a fallback.
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;
        }

        catch (Exception e)
        {
            Log.e("DaoActivity", e.getMessage());
            return 1;
        }

    }

    public OSNotificationsManager GetNotificationsManager() { return _notificationsManager; }
    public ChartBoost GetChartBoost()                       { return _chartBoost; }
    public Facebook GetFacebook()                           { return _facebook; }
    public DeltaDNA GetDeltaDNA()                           { return _deltaDNA; }
    public FirebaseAnalytics GetFirebaseAnalytics()         { return _firebaseAnalytics; }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Crash reporting, including native crashes, starts before the native library loads and
        // before anything else here can fail.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        // The library loads ahead of super.onCreate, so it and its native methods, such as
        // OnShareResult, are in the process before NativeActivity starts native code.
        System.loadLibrary("Modularis");

        super.onCreate(savedInstanceState);
        PlatformHelper.Init(this);

        _notificationsManager = new OSNotificationsManager(this);

        _facebook = new Facebook(this);
        _chartBoost = new ChartBoost(this);
        _deltaDNA = new DeltaDNA(this);
        _firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SoomlaApp.setExternalContext(getApplicationContext());

        // Only listeners already in the list receive ActivityCreated; a listener added later first
        // hears the next callback.
        for (Listener listener : _listeners) { listener.ActivityCreated(this); }
    }


    @Override
    protected void onStart()
    {
        Log.d("DaoActivity", "start");
        super.onStart();

        for (Listener listener : _listeners) { listener.ActivityStarted(this); }
    }


    @Override
    protected void onResume()
    {
        Log.d("DaoActivity", "resume");
        super.onResume();

        for (Listener listener : _listeners) { listener.ActivityResumed(this); }
    }

    @Override
    protected void onPause()
    {
        Log.d("DaoActivity", "pause");
        super.onPause();

        for (Listener listener : _listeners) { listener.ActivityPaused(this); }
    }


    @Override
    protected void onStop()
    {
        Log.d("DaoActivity", "stop");
        super.onStop();

        for (Listener listener : _listeners) { listener.ActivityStopped(this); }
    }


    @Override
    protected void onDestroy()
    {
        Log.d("DaoActivity", "destroy");
        super.onDestroy();

        for (Listener listener : _listeners) { listener.ActivityDestroyed(this); }

        // Dropping all listeners after ActivityDestroyed keeps any further callback from this
        // instance from reaching them.
        _listeners.clear();

    }


    @Override
    public void onBackPressed()
    {
        // Listeners are asked in order, and the first to return true consumes the event. If none
        // does, the default back handling runs.
        for (Listener listener : _listeners)
        {
            if (listener.ActivityBackPressed(this)) { return; }
        }

        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Share results never reach listeners. finished is true only for RESULT_OK; for example, a
        // chooser closed with RESULT_CANCELED reports false.
        if (requestCode == RC_SHARE)
        {
            OnShareResult(resultCode == RESULT_OK);
            return;
        }

        for (Listener listener : _listeners) { listener.ActivityResult(this, requestCode, resultCode, data); }
    }

    //=========================================================================
    // Firebase Analytics
    //=========================================================================

    public String GetFirebaseAnalyticsAppInstanceID()
    {
        return "";
    }

    public void FirebaseAnalyticsSetCurrentScreen(final String name, final String classOverride)
    {
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                // An empty classOverride is sent as null, meaning no class override. classOverride
                // itself must not be null, or isEmpty throws.
                _firebaseAnalytics.setCurrentScreen(DaoActivity.this,
                                                    name,
                                                    classOverride.isEmpty() ? null : classOverride);
            }
        });
    }

    //=========================================================================
    // General
    //=========================================================================

    public void ShareText(final String text, final String mimeType, final String title)
    {
        // The intent is built and started on the UI thread, so this method returns before the
        // chooser appears.
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.setType(mimeType);
                startActivityForResult(Intent.createChooser(shareIntent, title), RC_SHARE);
            }
        });
    }

    public void ShareFile(final String url, final String mimeType, final String title, final String extraParam)
    {
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The url string is parsed into a Uri and attached as the shared stream. The
                // result comes back under RC_SHARE, as it does for ShareText.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                shareIntent.setType(mimeType);
                startActivityForResult(Intent.createChooser(shareIntent, title), RC_SHARE);
            }
        });
    }


    /**
     * Implemented in native code. It receives true when the share chooser returned RESULT_OK and
     * false for any other result code.
     */
    private static native void OnShareResult(boolean finished);
}
