// Stand-in for the ad SDK's AdRequestError: the stand-in ads never produce one.
package com.yandex.mobile.ads.common;

public class AdRequestError {}
