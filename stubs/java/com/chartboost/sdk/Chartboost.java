package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad SDK, which no registry serves and whose ad service is not rebuilt
 * here: only the members ChartBoost calls. It keeps the ids and the delegate, initialises on
 * onCreate after a start, logs the lifecycle it is told of (tag "Chartboost") and shows no ads.
 */
public class Chartboost
{
    private static String _appId;
    private static String _appSignature;
    private static ChartboostDelegate _delegate;

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        _appId = appId;
        _appSignature = appSignature;
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        _delegate = delegate;
    }

    public static void onCreate(Activity activity)
    {
        if (_appId == null) { return; }
        Log.d("Chartboost", "onCreate: initialised " + _appId + " / " + _appSignature);
        if (_delegate != null) { _delegate.didInitialize(); }
    }

    public static void onStart(Activity activity)   { Log.d("Chartboost", "onStart"); }
    public static void onResume(Activity activity)  { Log.d("Chartboost", "onResume"); }
    public static void onPause(Activity activity)   { Log.d("Chartboost", "onPause"); }
    public static void onStop(Activity activity)    { Log.d("Chartboost", "onStop"); }
    public static void onDestroy(Activity activity) { Log.d("Chartboost", "onDestroy"); }

    /**
     * True when an ad on screen took the back press; no ad shows here.
     */
    public static boolean onBackPressed()
    {
        return false;
    }
}
