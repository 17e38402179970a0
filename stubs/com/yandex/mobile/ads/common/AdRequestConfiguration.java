// Stand-in for the ad SDK's request: with no ad service, the ad unit id goes nowhere.
package com.yandex.mobile.ads.common;

public final class AdRequestConfiguration {

    private AdRequestConfiguration() {}

    public static final class Builder {

        public Builder(String adUnitId) {}

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
