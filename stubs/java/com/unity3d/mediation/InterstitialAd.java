/*
 * Stand-in for the Unity Mediation SDK, which no registry serves. No ad network is reached here:
 * it has only the members that the app calls, and every ad loads empty and shows at once.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.util.Log;

/** An interstitial: a load makes it LOADED with an empty ad; a show reports showed and unloads it. */
public class InterstitialAd {
    private final String adUnitId;
    private AdState adState = AdState.UNLOADED;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load(IInterstitialAdLoadListener listener) {
        adState = AdState.LOADED;
        listener.onInterstitialLoaded(this);
    }

    public void show(IInterstitialAdShowListener listener) {
        Log.i("UnityMediation", "interstitial " + adUnitId + " showed (empty ad)");
        adState = AdState.UNLOADED;
        listener.onInterstitialShowed(this);
    }

    public AdState getAdState() {
        return adState;
    }
}
