/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which is not served here: loads no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loads, so isLoaded() is always false and callers skip show().
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
