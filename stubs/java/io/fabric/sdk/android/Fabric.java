package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the crash-reporting host that no registry serves: it keeps the context and
 * the kits it was started with, and reports nothing.
 */
public class Fabric
{
    private static Context _context;
    private static Kit[] _kits;

    public static void with(Context context, Kit... kits)
    {
        _context = context;
        _kits = kits;
    }
}
