// Stand-in for the ad SDK's interstitial: it has nothing to display, so show() logs that it was
// shown and reports it shown and dismissed.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {

    private InterstitialAdEventListener listener;

    InterstitialAd() {}

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        Log.i("InterstitialAd", "stand-in interstitial shown");
        if (listener != null) {
            listener.onAdShown();
            listener.onAdDismissed();
        }
    }
}
