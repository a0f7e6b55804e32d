package com.dradarix.dao.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part under Robolectric, a stand-in for the device: NativeActivity.onCreate, which
 * loads the engine through a dex class loader that Robolectric has not, runs as Activity.onCreate
 * (DaoActivity loads libModularis itself). The device has granted the INTERNET permission that
 * the manifest asks for, as at install, and has no Google Play services, so it refuses the bind of
 * their advertising-id service that Facebook's SDK asks for.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
    @Implementation
    protected void onCreate(Bundle savedInstanceState)
    {
        shadowOf(realActivity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(realActivity.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector
    {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
