package com.support.google.ads.view;

/**
 * The android:tag values of the views a native ad is bound into.
 */
public final class NativeViewTags {
    /**
     * findViewWithTag matches by equals, so a layout's tag must be exactly this string.
     */
    public static final String TITLE = "ad_title";
    public static final String BODY = "ad_body";
    public static final String ICON = "ad_icon";
    public static final String MEDIA = "ad_media";
    public static final String ACTION = "ad_action";
    public static final String CHOICES = "ad_choices";

    /**
     * Returns a new array on each call, so callers may change it.
     */
    public static String[] getTags() {
        return new String[]{TITLE, BODY, ICON, MEDIA, ACTION, CHOICES};
    }
}
