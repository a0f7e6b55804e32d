/*
 * Checks PlatformHelper's static calls against the DaoActivity that StartedGame starts before each
 * test. It covers the audio output figures, an asset folder listing, a shown dialog and the
 * opening of a URL. Each result is read back through Robolectric shadows rather than from a real
 * device.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlatformHelperTest extends StartedGame
{
    @Test
    public void AudioAnswersTheDevicesOutput()
    {
        // 48000 and 192 are the fixed figures that ShadowDeviceAudioSystem gives for the primary
        // output, so these checks pass only if PlatformHelper reads them through AudioSystem.
        assertEquals(48000, PlatformHelper.AudioGetOutputSampleRate());
        assertEquals(192, PlatformHelper.AudioGetOutputFramesPerBuffer());
    }

    @Test
    public void AssetDirContentListsWhatThePathHolds()
    {
        assertTrue(Arrays.asList(PlatformHelper.GetAssetDirContent("images")).contains("android-logo-mask.png"));
    }

    @Test
    public void ShowDialogShowsTitleAndMessage()
    {
        PlatformHelper.ShowDialog("Saved", "Your game was saved.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Saved", shadowOf(dialog).getTitle());
        assertEquals("Your game was saved.", shadowOf(dialog).getMessage());
    }

    @Test
    public void OpenUrlViewsItAndDropsOneNoAppHandles()
    {
        PlatformHelper.OpenUrl("https://example.com/news");
        Intent view = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. The test passes only if OpenUrl handles that failure, so no
        // further started activity is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PlatformHelper.OpenUrl("nothing-opens://this");
        assertNull(shadowOf(_activity).getNextStartedActivity());
    }
}
