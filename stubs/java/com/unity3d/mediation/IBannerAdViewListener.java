/*
 * Stand-in for the Unity Mediation SDK, which no registry serves. No ad network is reached here:
 * it has only the members that the app calls, and every ad loads empty and shows at once.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

public interface IBannerAdViewListener {
    void onBannerAdViewLoaded(BannerAdView adView);

    void onBannerAdViewFailedLoad(BannerAdView adView, LoadError error, String errorMessage);

    void onBannerAdViewClicked(BannerAdView adView);

    void onBannerAdViewRefreshed(BannerAdView adView, LoadError error, String errorMessage);
}
