// Stand-in for the Facebook App Events logger (readable names): events go, in order, to
// standin.FacebookAccounts.loggedEvents(); the user id and user properties are kept there too.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import standin.FacebookAccounts;

public class AppEventsLogger {
    public final AppEventsLoggerImpl a = new AppEventsLoggerImpl();

    /**
     * applicationId is ignored here, unlike the Facebook SDK, which uses it for the logger.
     */
    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger();
    }

    public void logEvent(String name, double valueToSum, Bundle params) {
        FacebookAccounts.logEvent(name, valueToSum, params);
    }

    public void logEvent(String name, Bundle params) {
        a.a(name, params);
    }

    public static void a(String userId) {
        FacebookAccounts.userId = userId;
    }

    public static void updateUserProperties(Bundle properties, GraphRequest.Callback callback) {
        FacebookAccounts.userProperties.putAll(properties);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse()));
    }
}
