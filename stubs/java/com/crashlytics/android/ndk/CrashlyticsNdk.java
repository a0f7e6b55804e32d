package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics NDK kit of Fabric (see io.fabric.sdk.android.Fabric).
 */
public class CrashlyticsNdk extends Kit
{
}
