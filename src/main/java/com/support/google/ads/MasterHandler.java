package com.support.google.ads;

/**
 * The optional cross-promotion module (com.support.delicious.Master).
 */
public interface MasterHandler {
    boolean hasDeliciousIconAd();

    boolean hasDeliciousBannerAd();

    boolean hasDeliciousVideoAd();

    boolean hasDeliciousAd();

    void showDeliciousIconAd(int deliciousId, int iconId, int logoId, int textId, String name);

    void closeDeliciousIconAd();

    void showDeliciousBannerAd(int deliciousId, int infoId, int logoId, int textId, String name);

    void closeDeliciousBannerAd();

    void showDeliciousVideoAd(String name);
}
