// Stand-in for the Google Mobile Ads SDK, which is not served here: an interstitial that never
// loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdRequest.ListenerHolder holder = new AdRequest.ListenerHolder();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(holder);
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    /**
     * Always false here; the SDK gives true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
