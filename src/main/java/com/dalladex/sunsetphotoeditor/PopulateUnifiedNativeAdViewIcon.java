/*
 * Does all its work in the constructor. It sets the headline, sets the icon on both the icon view
 * and the button only when the ad has one, and calls setNativeAd after the asset views are filled.
 * Without an icon, the icon view and the button keep what they showed before.
 */
package com.dalladex.sunsetphotoeditor;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills the ad_app_install view with a loaded native ad's headline and icon, hands the ad to the
 * view, and shows the icon on the ad button.
 */
public class PopulateUnifiedNativeAdViewIcon {

    public PopulateUnifiedNativeAdViewIcon(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, ImageButton adButton) {
        ((TextView) adView.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((ImageView) adView.findViewById(R.id.ad_icon)).setImageDrawable(icon.getDrawable());
            adButton.setImageDrawable(icon.getDrawable());
        }
        adView.setNativeAd(nativeAd);
    }
}
