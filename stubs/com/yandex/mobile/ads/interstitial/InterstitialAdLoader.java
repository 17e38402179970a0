// Stand-in for the ad SDK's loader: with no ad service, every request gives a stand-in ad at once.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;

public class InterstitialAdLoader {

    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {}

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        // The listener is called before loadAd returns, unlike the SDK, which loads later.
        if (listener != null) listener.onAdLoaded(new InterstitialAd());
    }
}
