package com.dradarix.dao.host;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

/**
 * The host's part under Robolectric, a stand-in for the device's audio output: its primary output
 * runs at 48 kHz in buffers of 192 frames, as a phone's does. Robolectric's own AudioSystem answers
 * 0 for both, which AudioManager.getProperty turns into null.
 */
@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowDeviceAudioSystem extends ShadowAudioSystem
{
    @Implementation
    protected static int getPrimaryOutputSamplingRate()
    {
        return 48000;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount()
    {
        return 192;
    }
}
