// Stand-in for the ad SDK's ImpressionData: the stand-in ads never produce one.
package com.yandex.mobile.ads.common;

public class ImpressionData {}
