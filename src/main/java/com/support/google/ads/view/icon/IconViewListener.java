package com.support.google.ads.view.icon;

/**
 * Listener type of icon views made by IconAdManager.createView.
 */
public interface IconViewListener {
}
