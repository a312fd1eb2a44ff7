package com.support.google.ads;

/**
 * Ad event ids on the SdkEnv event bus. shown, clicked and loaded carry platform, page and kind.
 */
public final class AdEvents {
    /**
     * shown is sent per impression, and clicked at most once after it.
     */
    public static final int shown = 1;
    public static final int clicked = 2;
    public static final int loaded = 3;
    public static final int moreGame = 100;
}
