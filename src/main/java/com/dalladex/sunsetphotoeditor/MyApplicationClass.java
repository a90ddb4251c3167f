/*
 * Holds one interstitial ad in a static field that screens read and set; it starts null.
 */
package com.dalladex.sunsetphotoeditor;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the interstitial ad that EraseImage and Imageselection share.
 */
public class MyApplicationClass extends Application {
    public static InterstitialAd interstitialAd_admob;
}
