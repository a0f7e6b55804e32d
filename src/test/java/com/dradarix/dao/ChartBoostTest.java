/*
 * Drives the game's ChartBoost wrapper through the Chartboost SDK's lifecycle and delegate
 * interface, then checks what reaches the SDK's log and the engine. StartedGame supplies an
 * activity whose wrapper is already initialised. One test takes that activity to destruction and
 * reads the log. Another calls every delegate callback and compares the engine's recorded calls in
 * order. A third pins both SDK error enums to the integers the engine receives.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError.CBClickError;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.Arrays;

import org.junit.Test;

public class ChartBoostTest extends StartedGame
{
    @Test
    public void SdkHearsTheActivityLifecycle()
    {
        assertTrue(_activity.GetChartBoost().IsInitialized());
        // The onCreate, onStart and onResume entries come from StartedGame's set-up. Pausing,
        // stopping and destroying add the last three.
        _game.pause().stop().destroy();

        // The onCreate entry carries the app id and signature the wrapper passed to the SDK.
        assertEquals(Arrays.asList("onCreate: initialised YOUR_CHARTBOOST_APP_ID / YOUR_CHARTBOOST_APP_SIGNATURE",
                                   "onStart", "onResume", "onPause", "onStop", "onDestroy"), Logs("Chartboost"));
    }

    @Test
    public void EveryDelegateCallbackReachesTheEngine()
    {
        // The delegate is read from the wrapper's field, so the test can call it the way the SDK
        // would, with no ad traffic.
        ChartboostDelegate sdk = _activity.GetChartBoost()._delegate;
        // Every should* callback must answer true so that requests and displays go ahead, and each
        // one is also reported to the engine.
        assertTrue(sdk.shouldRequestInterstitial("home"));
        assertTrue(sdk.shouldDisplayInterstitial("home"));
        sdk.didDisplayInterstitial("home");
        sdk.didCacheInterstitial("home");
        sdk.didFailToLoadInterstitial("home", CBImpressionError.NO_AD_FOUND);
        sdk.didFailToRecordClick("home", CBClickError.URI_UNRECOGNIZED);
        sdk.didDismissInterstitial("home");
        sdk.didCloseInterstitial("home");
        sdk.didClickInterstitial("home");
        assertTrue(sdk.shouldRequestMoreApps("more"));
        assertTrue(sdk.shouldDisplayMoreApps("more"));
        sdk.didDisplayMoreApps("more");
        sdk.didCacheMoreApps("more");
        sdk.didDismissMoreApps("more");
        sdk.didCloseMoreApps("more");
        sdk.didClickMoreApps("more");
        sdk.didFailToLoadMoreApps("more", CBImpressionError.INTERNET_UNAVAILABLE);
        assertTrue(sdk.shouldDisplayRewardedVideo("bonus"));
        sdk.didDisplayRewardedVideo("bonus");
        sdk.didCacheRewardedVideo("bonus");
        sdk.didFailToLoadRewardedVideo("bonus", CBImpressionError.VIDEO_UNAVAILABLE);
        sdk.didDismissRewardedVideo("bonus");
        sdk.didCloseRewardedVideo("bonus");
        sdk.didClickRewardedVideo("bonus");
        // The reward, 50, is passed to the engine unchanged as the second argument.
        sdk.didCompleteRewardedVideo("bonus", 50);
        sdk.didCacheInPlay("feed");
        sdk.didFailToLoadInPlay("feed", CBImpressionError.INVALID_LOCATION);
        sdk.willDisplayVideo("bonus");

        // Entry 0 comes from start-up. After it the calls appear exactly in the order they were
        // made. Each error appears as the integer from CbImpressionErrorToInt or
        // CBClickErrorToInt; NO_AD_FOUND, for example, appears as 6.
        assertEquals(Arrays.asList("ChartBoost.DidInitialize()",
                                   "ChartBoost.ShouldRequestInterstitial(home)",
                                   "ChartBoost.ShouldDisplayInterstitial(home)",
                                   "ChartBoost.DidDisplayInterstitial(home)",
                                   "ChartBoost.DidCacheInterstitial(home)",
                                   "ChartBoost.DidFailToLoadInterstitial(home, 6)",
                                   "ChartBoost.DidFailToRecordClick(home, 1)",
                                   "ChartBoost.DidDismissInterstitial(home)",
                                   "ChartBoost.DidCloseInterstitial(home)",
                                   "ChartBoost.DidClickInterstitial(home)",
                                   "ChartBoost.ShouldRequestMoreApps(more)",
                                   "ChartBoost.ShouldDisplayMoreApps(more)",
                                   "ChartBoost.DidDisplayMoreApps(more)",
                                   "ChartBoost.DidCacheMoreApps(more)",
                                   "ChartBoost.DidDismissMoreApps(more)",
                                   "ChartBoost.DidCloseMoreApps(more)",
                                   "ChartBoost.DidClickMoreApps(more)",
                                   "ChartBoost.DidFailToLoadMoreApps(more, 1)",
                                   "ChartBoost.ShouldDisplayRewardedVideo(bonus)",
                                   "ChartBoost.DidDisplayRewardedVideo(bonus)",
                                   "ChartBoost.DidCacheRewardedVideo(bonus)",
                                   "ChartBoost.DidFailToLoadRewardedVideo(bonus, 24)",
                                   "ChartBoost.DidDismissRewardedVideo(bonus)",
                                   "ChartBoost.DidCloseRewardedVideo(bonus)",
                                   "ChartBoost.DidClickRewardedVideo(bonus)",
                                   "ChartBoost.DidCompleteRewardedVideo(bonus, 50)",
                                   "ChartBoost.DidCacheInPlay(feed)",
                                   "ChartBoost.DidFailToLoadInPlay(feed, 9)",
                                   "ChartBoost.WillDisplayVideo(bonus)"), Engine());
    }

    /**
     * Both enums are walked in full, so a constant that is added or reordered without a matching
     * engine code fails here.
     */
    @Test
    public void ErrorsMapToTheEnginesCodes()
    {
        // The stand-in declares the constants in the order of ChartBoost's codes, from 0.
        for (CBImpressionError error : CBImpressionError.values())
        {
            // The constant's name is the assertion message, so a failure names the constant that
            // broke.
            assertEquals(error.name(), error.ordinal(), ChartBoost.ImpressionError.CbImpressionErrorToInt(error));
        }
        for (CBClickError error : CBClickError.values())
        {
            assertEquals(error.name(), error.ordinal(), ChartBoost.ClickError.CBClickErrorToInt(error));
        }
        // Ties two named engine constants to the SDK errors they map from, and ties INTERNAL to
        // the literal code 3.
        assertEquals(ChartBoost.ImpressionError.NoLocationFound, ChartBoost.ImpressionError.CbImpressionErrorToInt(CBImpressionError.INVALID_LOCATION));
        assertEquals(ChartBoost.ImpressionError.PrefetchingIncomplete, ChartBoost.ImpressionError.CbImpressionErrorToInt(CBImpressionError.ASSET_PREFETCH_IN_PROGRESS));
        assertEquals(3, ChartBoost.ClickError.CBClickErrorToInt(CBClickError.INTERNAL));
    }
}
