// Stand-in for the Facebook SDK logging behaviours (one-letter names).
package com.facebook;

public enum w {
    APP_EVENTS
}
