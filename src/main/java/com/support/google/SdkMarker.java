package com.support.google;

/**
 * Marks an optional module that the SDK creates by name.
 */
public interface SdkMarker {
}
