// Stand-in for the Google Mobile Ads SDK, which is not served here: a request that nothing fills.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** No ad service is reachable, so the listener hears of a failure on the main thread. */
    static void reportNoFill(final ListenerHolder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.listener != null) {
                    holder.listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    static class ListenerHolder {
        AdListener listener;
    }

    public static final class Builder {
        /**
         * The id is dropped, unlike the SDK's builder, which keeps it to serve test ads to that
         * device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
