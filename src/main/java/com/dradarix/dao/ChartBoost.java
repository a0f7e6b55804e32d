/*
 * Connects the Chartboost ad library to native code for a single DaoActivity. The constructor
 * registers this object as an activity listener and builds one delegate. Each lifecycle callback
 * then forwards to the matching Chartboost static call, and activity creation starts the library
 * and installs that delegate. The nested delegate turns every Chartboost event into a call on a
 * static native method, first converting the library's error enums into plain ints through
 * ImpressionError and ClickError. The only shared state is the _initialized flag, which the
 * delegate sets and IsInitialized reads.
 */
package com.dradarix.dao;

import android.app.Activity;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartBoost implements DaoActivity.Listener {
    
    /**
     * False until the library reports initialization through the delegate's didInitialize; nothing
     * in this class sets it back to false.
     */
    boolean _initialized = false;
    /**
     * The activity handed to every Chartboost lifecycle call; the activity argument each listener
     * method receives is not used.
     */
    DaoActivity _activity;
    /**
     * Created once per ChartBoost and installed on each ActivityCreated, so all library events
     * reach the same delegate and its back reference to this object.
     */
    DaoChartboostDelegate _delegate;
    
    public ChartBoost (DaoActivity activity)
    {
        _activity = activity;
        // Registering makes this object receive the activity's lifecycle callbacks, which drive
        // every Chartboost call below.
        _activity.AddListener(this);
        // The delegate keeps this object as its owner so that didInitialize can set _initialized.
        _delegate = new DaoChartboostDelegate (this);
    }
    
    public void Start (String appId, String appSignature)
    {
        
    }
    
    public boolean IsInitialized ()
    {
        // Reflects only the delegate's didInitialize callback, not whether ActivityCreated has
        // run.
        return _initialized;
    }
    
    @Override
    public void ActivityResult (DaoActivity activity, int requestCode, int resultCode, Intent data)
    {
        
    }
    @Override
    public void ActivityCreated (DaoActivity activity)
    {
        // Runs on each activity creation: the library is started, the delegate installed, and only
        // then is onCreate forwarded, so the delegate is already set when onCreate reaches the
        // library.
        Chartboost.startWithAppId(_activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.setDelegate(_delegate);
        Chartboost.onCreate(_activity);
    }
    /**
     * This and the following lifecycle methods forward the stored _activity, not their argument,
     * to the Chartboost call for the same stage.
     */
    @Override
    public void ActivityDestroyed (DaoActivity activity)
    {
        Chartboost.onDestroy(_activity);
    }
    @Override
    public void ActivityStarted (DaoActivity activity)
    {
        Chartboost.onStart(_activity);
    }
    @Override
    public void ActivityStopped (DaoActivity activity)
    {
        Chartboost.onStop(_activity);
    }
    @Override
    public void ActivityResumed (DaoActivity activity)
    {
        Chartboost.onResume(_activity);
    }
    @Override
    public void ActivityPaused (DaoActivity activity)
    {
        Chartboost.onPause(_activity);
    }
    @Override
    public boolean ActivityBackPressed (DaoActivity activity)
    {
        // The library's boolean is returned unchanged to whoever invoked this listener method.
        return Chartboost.onBackPressed();
    }
    
    /**
     * Static native methods are implemented through JNI; being private, they are reachable only
     * from this class and its nested delegate, which calls each one from the matching library
     * callback.
     */
    native static private void DidInitialize ();
    
    /**
     * Should methods return their native answer to Chartboost as the decision for that location,
     * while the Did and Will methods only notify.
     */
    native static private boolean ShouldRequestInterstitial (String location);
    native static private boolean ShouldDisplayInterstitial (String location);
    native static private void DidDisplayInterstitial (String location);
    native static private void DidCacheInterstitial (String location);
    /**
     * The int is an ImpressionError code, while DidFailToRecordClick receives a ClickError code;
     * the two numberings overlap, e.g. 0 means Internal for impressions but UriInvalid for clicks.
     */
    native static private void DidFailToLoadInterstitial (String location, int error);
    native static private void DidDismissInterstitial (String location);
    native static private void DidCloseInterstitial (String location);
    native static private void DidClickInterstitial (String location);
    native static private void DidFailToRecordClick (String location, int error);

    native static private boolean ShouldRequestMoreApps (String location);
    native static private boolean ShouldDisplayMoreApps (String location);
    native static private void DidDisplayMoreApps (String location);
    native static private void DidCacheMoreApps (String location);
    native static private void DidDismissMoreApps (String location);
    native static private void DidCloseMoreApps (String location);
    native static private void DidClickMoreApps (String location);
    native static private void DidFailToLoadMoreApps (String location, int error);

    native static private boolean ShouldDisplayRewardedVideo (String location);
    native static private void DidDisplayRewardedVideo (String location);
    native static private void DidCacheRewardedVideo (String location);
    native static private void DidFailToLoadRewardedVideo (String location, int error);
    native static private void DidDismissRewardedVideo (String location);
    native static private void DidCloseRewardedVideo (String location);
    native static private void DidClickRewardedVideo (String location);
    /**
     * reward is passed through exactly as the delegate received it from the library.
     */
    native static private void DidCompleteRewardedVideo (String location, int reward);
    
    native static private void DidCacheInPlay (String location);
    native static private void DidFailToLoadInPlay (String location, int error);
    native static private void WillDisplayVideo (String location);
    
    /**
     * Fixed int codes for impression failures as native code receives them; changing a value
     * changes what every load-failure callback reports.
     */
    static class ImpressionError {
        static public final int Internal = 0;
        static public final int InternetUnavailable = 1;
        static public final int TooManyConnections = 2;
        static public final int WrongOrientation = 3;
        static public final int FirstSessionInterstitialsDisabled = 4;
        static public final int NetworkFailure = 5;
        static public final int NoAdFound = 6;
        static public final int SessionNotStarted = 7;
        static public final int UserCancellation = 8;
        static public final int NoLocationFound = 9;
        static public final int PrefetchingIncomplete = 10;
        static public final int ImpressionAlreadyVisible = 11;
        static public final int ActivityMissingInManifest = 12;
        static public final int AssetsDownloadFailure = 13;
        static public final int EmptyLocalAdList = 14;
        static public final int EmptyLocalVideoList = 15;
        static public final int ErrorCreatingView = 16;
        static public final int ErrorDisplayingView = 17;
        static public final int ErrorLoadingWebView = 18;
        static public final int ErrorPlayingVideo = 19;
        static public final int IncompatibleApiVersion = 20;
        static public final int InvalidResponse = 21;
        static public final int NoHostActivity = 22;
        static public final int VideoIDMissing = 23;
        static public final int VideoUnavailable = 24;
        
        /**
         * Maps each listed library enum to its code, e.g. NO_AD_FOUND gives 6 and INVALID_LOCATION
         * gives 9 (NoLocationFound). A null argument makes the switch throw NullPointerException.
         */
        static public int CbImpressionErrorToInt(CBError.CBImpressionError cbieError) {
            switch (cbieError) {
                case INTERNAL:
                    return Internal;
                case INTERNET_UNAVAILABLE:
                    return InternetUnavailable;
                case TOO_MANY_CONNECTIONS:
                    return TooManyConnections;
                case WRONG_ORIENTATION:
                    return WrongOrientation;
                case FIRST_SESSION_INTERSTITIALS_DISABLED:
                    return FirstSessionInterstitialsDisabled;
                case NETWORK_FAILURE:
                    return NetworkFailure;
                case NO_AD_FOUND:
                    return NoAdFound;
                case SESSION_NOT_STARTED:
                    return SessionNotStarted;
                case USER_CANCELLATION:
                    return UserCancellation;
                case INVALID_LOCATION:
                    return NoLocationFound;
                case ASSET_PREFETCH_IN_PROGRESS:
                    return PrefetchingIncomplete;
                case IMPRESSION_ALREADY_VISIBLE:
                    return ImpressionAlreadyVisible;
                case ACTIVITY_MISSING_IN_MANIFEST:
                    return ActivityMissingInManifest;
                case ASSETS_DOWNLOAD_FAILURE:
                    return AssetsDownloadFailure;
                case EMPTY_LOCAL_AD_LIST:
                    return EmptyLocalAdList;
                case EMPTY_LOCAL_VIDEO_LIST:
                    return EmptyLocalVideoList;
                case ERROR_CREATING_VIEW:
                    return ErrorCreatingView;
                case ERROR_DISPLAYING_VIEW:
                    return ErrorDisplayingView;
                case ERROR_LOADING_WEB_VIEW:
                    return ErrorLoadingWebView;
                case ERROR_PLAYING_VIDEO:
                    return ErrorPlayingVideo;
                case INCOMPATIBLE_API_VERSION:
                    return IncompatibleApiVersion;
                case INVALID_RESPONSE:
                    return InvalidResponse;
                case NO_HOST_ACTIVITY:
                    return NoHostActivity;
                case VIDEO_ID_MISSING:
                    return VideoIDMissing;
                case VIDEO_UNAVAILABLE:
                    return VideoUnavailable;
            }
            // Reached for any enum constant not listed above, and required because Java does not
            // treat an enum switch as exhaustive; such errors reach native code as Internal, which
            // is 0.
            return Internal;
        }
    }

    /**
     * Click failure codes form a numbering separate from ImpressionError: Internal here is 3, not
     * 0.
     */
    static class ClickError {
        static public final int UriInvalid = 0;
        static public final int UriUnrecognized = 1;
        static public final int AgeGateFailure = 2;
        static public final int Internal = 3;
        static public final int NoHostActivity = 4;

        static public int CBClickErrorToInt(CBError.CBClickError cbceError) {
            switch (cbceError) {
                case URI_INVALID:
                    return UriInvalid;
                case URI_UNRECOGNIZED:
                    return UriUnrecognized;
                case AGE_GATE_FAILURE:
                    return AgeGateFailure;
                case INTERNAL:
                    return Internal;
                case NO_HOST_ACTIVITY:
                    return NoHostActivity;
            }
            // Any unlisted click error falls back to Internal, which is 3 in this numbering.
            return Internal;
        }
    }

    /**
     * Library-facing adapter: Chartboost calls these overrides, and each one forwards to the outer
     * class's static native method for the same event.
     */
    static class DaoChartboostDelegate extends ChartboostDelegate
    {
        /**
         * Used only by didInitialize to set the owner's _initialized flag.
         */
        ChartBoost _owner;
        public DaoChartboostDelegate (ChartBoost owner)
        {
            _owner = owner;
        }

        @Override
        public void didInitialize () {
            // The flag is set before native code is told, so IsInitialized already returns true
            // while DidInitialize runs.
            _owner._initialized = true;
            DidInitialize();
        }

        @Override
        public boolean shouldRequestInterstitial (String location) {
            // The native boolean decides whether the library requests an interstitial for this
            // location.
            return ShouldRequestInterstitial(location);
        }

        @Override
        public boolean shouldDisplayInterstitial (String location) {
            return ShouldDisplayInterstitial(location);
        }

        @Override
        public void didDisplayInterstitial (String location) {
            DidDisplayInterstitial(location);
        }

        @Override
        public void didCacheInterstitial (String location) {
            DidCacheInterstitial(location);
        }

        @Override
        public void didFailToLoadInterstitial (String location, CBError.CBImpressionError error) {
            // The library enum is converted here because the native method takes an int code.
            DidFailToLoadInterstitial(location, ImpressionError.CbImpressionErrorToInt(error));
        }

        @Override
        public void didFailToRecordClick (String location, CBError.CBClickError error) {
            // Uses the ClickError numbering, unlike the load failures around it.
            DidFailToRecordClick(location, ClickError.CBClickErrorToInt(error));
        }

        @Override
        public void didDismissInterstitial (String location) {
            DidDismissInterstitial(location);
        }

        @Override
        public void didCloseInterstitial (String location) {
            DidCloseInterstitial(location);
        }

        @Override
        public void didClickInterstitial (String location) {
            DidClickInterstitial(location);
        }

        @Override
        public boolean shouldRequestMoreApps (String location) {
            return ShouldRequestMoreApps(location);
        }

        @Override
        public boolean shouldDisplayMoreApps (String location) {
            return ShouldDisplayMoreApps(location);
        }

        @Override
        public void didDisplayMoreApps (String location) {
            DidDisplayMoreApps(location);
        }

        @Override
        public void didCacheMoreApps (String location) {
            DidCacheMoreApps(location);
        }

        @Override
        public void didDismissMoreApps (String location) {
            DidDismissMoreApps(location);
        }

        @Override
        public void didCloseMoreApps (String location) {
            DidCloseMoreApps(location);
        }

        @Override
        public void didClickMoreApps (String location) {
            DidClickMoreApps(location);
        }

        @Override
        public void didFailToLoadMoreApps (String location, CBError.CBImpressionError error) {
            DidFailToLoadMoreApps(location, ImpressionError.CbImpressionErrorToInt(error));
        }

        @Override
        public boolean shouldDisplayRewardedVideo (String location) {
            return ShouldDisplayRewardedVideo(location);
        }

        @Override
        public void didDisplayRewardedVideo (String location) {
            DidDisplayRewardedVideo(location);
        }

        @Override
        public void didCacheRewardedVideo (String location) {
            DidCacheRewardedVideo(location);
        }

        @Override
        public void didFailToLoadRewardedVideo (String location, CBError.CBImpressionError error) {
            DidFailToLoadRewardedVideo(location, ImpressionError.CbImpressionErrorToInt(error));
        }

        @Override
        public void didDismissRewardedVideo (String location) {
            DidDismissRewardedVideo(location);
        }

        @Override
        public void didCloseRewardedVideo (String location) {
            DidCloseRewardedVideo(location);
        }

        @Override
        public void didClickRewardedVideo (String location) {
            DidClickRewardedVideo(location);
        }

        @Override
        public void didCompleteRewardedVideo (String location, int reward) {
            DidCompleteRewardedVideo(location, reward);
        }

        @Override
        public void didCacheInPlay (String location) {
            DidCacheInPlay(location);
        }

        @Override
        public void didFailToLoadInPlay (String location, CBError.CBImpressionError error) {
            // In-play load failures use the same ImpressionError numbering as interstitial,
            // more-apps and rewarded-video failures.
            DidFailToLoadInPlay(location, ImpressionError.CbImpressionErrorToInt(error));
        }

        @Override
        public void willDisplayVideo (String location) {
            WillDisplayVideo(location);
        }

        /**
         * Unlike the other overrides, this event is not sent to native code; it only runs the
         * superclass behaviour.
         */
        @Override
        public void didPauseClickForConfirmation (Activity activity) {
            super.didPauseClickForConfirmation(activity);
        }
    }
    
}
