/*
 * Writes five values as one colon-joined log line, such as a:b:c:d:e, and only while
 * SdkLog.debug() is true.
 */
package com.support.google.ads;

import com.android.common.SdkLog;

public final class AdLog {
    public static void logFields(String first, String second, String third, String fourth, String fifth) {
        if (SdkLog.debug()) {
            SdkLog.log(first + ":" + second + ":" + third + ":" + fourth + ":" + fifth);
        }
    }
}
