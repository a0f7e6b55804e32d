/*
 * Holds the callbacks that Chartboost calls into; the Chartboost stub shown calls only
 * didInitialize, from onCreate after startWithAppId has set an id, so no ad callback ever runs,
 * unlike the real SDK.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK's delegate (see Chartboost): every callback does nothing by
 * default, and each should... callback allows what it asks.
 */
public abstract class ChartboostDelegate
{
    public void didInitialize() {}

    public boolean shouldRequestInterstitial(String location) { return true; }
    public boolean shouldDisplayInterstitial(String location) { return true; }
    public void didDisplayInterstitial(String location) {}
    public void didCacheInterstitial(String location) {}
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
    public void didFailToRecordClick(String location, CBError.CBClickError error) {}
    public void didDismissInterstitial(String location) {}
    public void didCloseInterstitial(String location) {}
    public void didClickInterstitial(String location) {}

    public boolean shouldRequestMoreApps(String location) { return true; }
    public boolean shouldDisplayMoreApps(String location) { return true; }
    public void didDisplayMoreApps(String location) {}
    public void didCacheMoreApps(String location) {}
    public void didDismissMoreApps(String location) {}
    public void didCloseMoreApps(String location) {}
    public void didClickMoreApps(String location) {}
    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {}

    public boolean shouldDisplayRewardedVideo(String location) { return true; }
    public void didDisplayRewardedVideo(String location) {}
    public void didCacheRewardedVideo(String location) {}
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}
    public void didDismissRewardedVideo(String location) {}
    public void didCloseRewardedVideo(String location) {}
    public void didClickRewardedVideo(String location) {}
    public void didCompleteRewardedVideo(String location, int reward) {}

    public void didCacheInPlay(String location) {}
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {}
    public void willDisplayVideo(String location) {}
    public void didPauseClickForConfirmation(Activity activity) {}
}
