/*
 * Wraps one shared Activity so static callers can list bundled asset names, show a simple alert,
 * open a URL in a viewer app and read the device's preferred audio output buffer size and sample
 * rate. Init stores the Activity that every other method dereferences, so it has to run before any
 * of them.
 */
package com.dradarix.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;

public class PlatformHelper {
    /**
     * Set only by Init; until then every helper below would throw a NullPointerException.
     */
    private static Activity activity_;

    public static void Init(Activity activity) {
        activity_ = activity;
    }

    @NonNull
    public static String[] GetAssetDirContent(String path) {
        // An IOException from listing is logged and turned into an empty array, so callers get an
        // empty list instead of an exception.
        AssetManager am = activity_.getAssets();
        try {
            return am.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String[0];
    }

    public static void ShowDialog(final String title, final String message) {
        // Callers may be on any thread, so building and showing the dialog is posted to the UI
        // thread.
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity_)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // The empty handler still gives the dialog its Ok button, and a click
                            // on it closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    public static void OpenUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Any failure here, such as no installed app handling the URL, is swallowed and the
            // call simply does nothing.
            activity_.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static int AudioGetOutputFramesPerBuffer() {
        // The AudioManager property is read only on API 17 and later and parsed from its string
        // form; older devices get a fixed fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Integer.parseInt(((AudioManager) activity_.getSystemService(Context.AUDIO_SERVICE)).getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
        } else {
            Log.d("PlatformHelper", "AudioGetOutputFramesPerBuffer() not supported on API level < 17");
            // Fallback buffer size of 960 frames.
            return 960;
        }
    }

    public static int AudioGetOutputSampleRate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Integer.parseInt(((AudioManager) activity_.getSystemService(Context.AUDIO_SERVICE)).getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
        } else {
            Log.d("PlatformHelper", "AudioGetOutputSampleRate() not supported on API level < 17");
            // Fallback rate of 44100 Hz.
            return 44100;
        }
    }
}
