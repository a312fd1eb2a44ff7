// Stand-in for the Facebook App Events logger's implementation (readable names): logs into
// standin.FacebookAccounts.loggedEvents().
package com.facebook.appevents;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

import standin.FacebookAccounts;

public class AppEventsLoggerImpl {
    public static String a = "AppEventsLogger";

    public void a(String name, Bundle params) {
        FacebookAccounts.logEvent(name, null, params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params, boolean implicit) {
        Bundle all = params == null ? new Bundle() : new Bundle(params);
        all.putString("fb_currency", currency.getCurrencyCode());
        FacebookAccounts.logEvent("fb_mobile_purchase", amount.doubleValue(), all);
    }
}
