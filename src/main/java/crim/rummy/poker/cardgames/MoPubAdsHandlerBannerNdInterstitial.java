/*
 * Loads and shows MoPub banner and interstitial ads for one host screen, which it names through a
 * string. Each handle method first asks AddCheck whether the ad is wanted. If the SDK is already
 * marked initialized, the ad loads at once. Otherwise a pending flag is set and SDK initialization
 * starts, and the initialization listener performs the pending loads. showInterstitial switches
 * between showing a ready ad and reloading after one was shown. The other public methods forward
 * activity lifecycle events to MoPub.
 */
package crim.rummy.poker.cardgames;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class MoPubAdsHandlerBannerNdInterstitial implements
        MoPubInterstitial.InterstitialAdListener {
    private MoPubInterstitial mInterstitial;
    private boolean interstitialLoaded = false;
    /**
     * Set after an interstitial is shown, so the next showInterstitial call reloads instead of
     * showing the same ad again.
     */
    private boolean interstitialAlreadyDisplayed = false;
    private Context mContext;
    private String sActivity;
    private boolean doNotSkipAd;
    /**
     * Read by the handle methods to choose between loading directly and initializing the SDK
     * first.
     */
    private boolean adsInitializationCompleted = false;
    private boolean adsInitializationCompleted2 = false;
    /**
     * The pending-load flags below are read and cleared by the initialization listener.
     */
    private boolean loadBannerOnInitializationComplete = false;
    private boolean loadBannerOnInitializationComplete2 = false;
    private boolean loadInterstitialOnInitializationComplete = false;
    private AddCheck adCheck;
    private MoPubView moPubView;

    /**
     * The context must be an Activity, because later methods cast it to one for MoPub and
     * findViewById.
     */
    public MoPubAdsHandlerBannerNdInterstitial(Context context, String activity) {
        mContext = context;
        sActivity = activity;
        adCheck = new AddCheck(mContext);
    }

    public void handleInterstitialAds() {

        // Only the name "MainActivity" gets ads; for any other name this method and both banner
        // methods do nothing.
        if (sActivity.equals("MainActivity")) {
            doNotSkipAd = adCheck.interstitialAdRequired("MainActivity");
            if (doNotSkipAd) {
                if (adsInitializationCompleted) {
                    // A new interstitial object is created on every call, replacing any earlier
                    // one.
                    mInterstitial = new MoPubInterstitial(((Activity) mContext), "YOUR_INTERSTITIAL_AD_UNIT_ID");
                    mInterstitial.setInterstitialAdListener(this);
                    mInterstitial.load();

                } else {
                    loadInterstitialOnInitializationComplete = true;
                    // The listener built in initializeMoPubSDK loads the interstitial once the SDK
                    // reports it is ready.
                    initializeMoPubSDK("YOUR_INTERSTITIAL_AD_UNIT_ID");
                }

            }

        }

    }

    public void handleBannerAds() {

        if (sActivity.equals("MainActivity")) {
            doNotSkipAd = adCheck.bannerAdRequired("MainActivity");
            if (doNotSkipAd) {
                // The view is looked up before the initialization branch so the listener can use
                // moPubView later.
                moPubView = (MoPubView) ((Activity) mContext).findViewById(R.id.mainActivityBanner);
                if (adsInitializationCompleted) {
                    moPubView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                    moPubView.loadAd();
                } else {

                    loadBannerOnInitializationComplete = true;
                    initializeMoPubSDK("YOUR_BANNER_AD_UNIT_ID");
                }
            }
        }
    }

    public void handleBannerAds2() {

        if (sActivity.equals("MainActivity")) {
            doNotSkipAd = adCheck.bannerAdRequired("MainActivity");
            if (doNotSkipAd) {
                moPubView = (MoPubView) ((Activity) mContext).findViewById(R.id.mainActivityBanner);
                if (adsInitializationCompleted2) {
                    moPubView.setAdUnitId("YOUR_BANNER_2_AD_UNIT_ID");
                    moPubView.loadAd();
                } else {

                    loadBannerOnInitializationComplete2 = true;
                    initializeMoPubSDK("YOUR_BANNER_2_AD_UNIT_ID");
                }
            }
        }
    }

    /**
     * Alternates between showing and reloading: a ready ad is shown and true is returned; the next
     * call reloads and returns false; a later call shows the reloaded ad if it is ready by then.
     */
    public boolean showInterstitial() {
        // This reload branch runs before the activity-name check, and mInterstitial is non-null
        // here because it was just shown.
        if (interstitialAlreadyDisplayed && AddCheck.adEnabled) {
            mInterstitial.load();
            interstitialAlreadyDisplayed = false;
            return false;
        }
        if (sActivity.equals("MainActivity")) {
            // Showing is gated on AddCheck.adEnabled and on MoPub reporting the ad as ready; if
            // either is false, the method returns false without retrying.
            if (mInterstitial != null && AddCheck.adEnabled && mInterstitial.isReady()) {
                mInterstitial.show();
                interstitialAlreadyDisplayed = true;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void destroyRequested() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }

    public void pauseRequested() {
        // The pause, stop and resume methods must be called from the activity's matching lifecycle
        // callbacks.
        MoPub.onPause((Activity) mContext);
    }

    public void stopRequested() {
        MoPub.onStop((Activity) mContext);
    }


    public void resumeRequested() {
        MoPub.onResume((Activity) mContext);
    }


    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {

        interstitialLoaded = true;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

    }

    // START :: SDK initialization.
    private void initializeMoPubSDK(String adUnitId) {
        SdkConfiguration sdkConfiguration;
        // The SDK is configured with the requested ad unit and with legitimate interest
        // disallowed.
        sdkConfiguration = new SdkConfiguration.Builder(adUnitId)
                .withLegitimateInterestAllowed(false)
                .build();
        MoPub.initializeSdk(mContext, sdkConfiguration, initSdkListener());
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Each pending flag is checked on its own, so requests queued before
                // initialization finishes are all served by one callback. Clearing each flag keeps
                // a later callback from loading the ad again.
                if (loadInterstitialOnInitializationComplete) {
                    adsInitializationCompleted = true;
                    mInterstitial = new MoPubInterstitial(((Activity) mContext), "YOUR_INTERSTITIAL_AD_UNIT_ID");
                    mInterstitial.setInterstitialAdListener(MoPubAdsHandlerBannerNdInterstitial.this);
                    mInterstitial.load();
                    loadInterstitialOnInitializationComplete = false;
                }
                if (loadBannerOnInitializationComplete) {
                    // Relies on moPubView having been assigned by handleBannerAds before the SDK
                    // was initialized.
                    moPubView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                    moPubView.loadAd();
                    loadBannerOnInitializationComplete = false;
                }
                if(loadBannerOnInitializationComplete2){
                    // Marks the second banner as initialized, so later handleBannerAds2 calls load
                    // directly.
                    adsInitializationCompleted2 = true;
                    moPubView.setAdUnitId("YOUR_BANNER_2_AD_UNIT_ID");
                    moPubView.loadAd();
                    loadBannerOnInitializationComplete2 = false;
                }
            }
        };
    }
    // END :: SDK initialization.

}
