/*
 * Stand-in for Google Mobile Ads' InterstitialAd: there is no ad network here. loadAd marks the ad
 * loaded; show() shows nothing and reports the ad closed at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean mLoaded = false;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void show() {
        // This fires even when loadAd was never called, unlike the library, which needs a loaded
        // ad.
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
