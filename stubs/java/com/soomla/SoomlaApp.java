package com.soomla;

import android.content.Context;

/**
 * Stand-in for Soomla's application hook, which no registry serves: it keeps the context that the
 * store code runs in.
 */
public class SoomlaApp
{
    private static Context _context;

    public static void setExternalContext(Context context)
    {
        _context = context;
    }
}
