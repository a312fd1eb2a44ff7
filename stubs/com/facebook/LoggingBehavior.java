// Stand-in for the Facebook SDK logging behaviours (readable names).
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
