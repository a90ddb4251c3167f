// Stand-in for the Google Mobile Ads SDK's banner, which is not served here: an empty view that
// never gets an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final AdRequest.ListenerHolder holder = new AdRequest.ListenerHolder();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(holder);
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    /**
     * Only clears the listener, so a no-fill already posted reaches no one.
     */
    public void destroy() {
        holder.listener = null;
    }
}
