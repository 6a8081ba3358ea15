/*
 * Stand-in for the ad service's full-screen ad. No ad ever loads, so there is never one to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * The listener is dropped, so it is never called. The real class keeps it and calls it on ad
     * events.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void show() {
    }
}
