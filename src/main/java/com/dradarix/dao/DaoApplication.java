/*
 * Application class that installs MultiDex as soon as the base context is attached. Otherwise it
 * only logs low-memory and trim-memory events before passing them to the framework.
 */
package com.dradarix.dao;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

public class DaoApplication extends Application
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext, so classes in secondary dex files can load
        // before onCreate.
        MultiDex.install(getBaseContext());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onLowMemory()
    {
        Log.d("Dao", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        Log.d("Dao", "onTrimMemory");
        super.onTrimMemory(level);
    }
}
