/*
 * Thin wrappers over AlarmManager. startClock sets an RTC_WAKEUP alarm at the wall-clock time of
 * when, and cancelClock drops alarms that match the same PendingIntent. Neither keeps any state;
 * both look the AlarmManager up from the given context on each call.
 */
package com.android.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Date;

/**
 * Sets and cancels the alarms of scheduled tasks.
 */
public final class ClockMaster {
    public static void startClock(Context context, Date when, PendingIntent intent) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Since API 19, set is inexact, so delivery may come somewhat later than when.
        alarm.set(AlarmManager.RTC_WAKEUP, when.getTime(), intent);
    }

    public static void cancelClock(Context context, PendingIntent intent) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(intent);
    }
}
