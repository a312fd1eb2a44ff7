/*
 * Declares what a cross-promotion module answers: whether it has an icon, banner, video or any ad,
 * and calls to show those ads and to close the icon and banner.
 */
package com.support.google.ads;

/**
 * The optional cross-promotion module (com.support.delicious.Master).
 */
public interface MasterHandler {
    boolean hasDeliciousIconAd();

    boolean hasDeliciousBannerAd();

    boolean hasDeliciousVideoAd();

    boolean hasDeliciousAd();

    void showDeliciousIconAd(int left, int top, int width, int height, String name);

    void closeDeliciousIconAd();

    void showDeliciousBannerAd(int left, int top, int width, int height, String name);

    void closeDeliciousBannerAd();

    void showDeliciousVideoAd(String name);
}
