/*
 * Stand-in for the Unity Mediation SDK, which no registry serves. No ad network is reached here:
 * it has only the members that the app calls, and every ad loads empty and shows at once.
 */
package com.unity3d.mediation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** A banner slot that a layout holds; a load reports loaded with an empty ad. */
public class BannerAdView extends View {
    private IBannerAdViewListener listener;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(IBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("UnityMediation", "banner loaded (empty ad)");
        if (listener != null) {
            listener.onBannerAdViewLoaded(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
