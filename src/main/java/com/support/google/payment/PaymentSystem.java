/*
 * Declares a billing backend. It is set up with an activity, a payment config and a listener, then
 * checks out or queries purchases by fee id, reporting to the listener passed with that call;
 * SkuInfo describes one product's id, type, price, currency and text, and renders itself as JSON.
 */
package com.support.google.payment;

import android.app.Activity;
import android.content.Intent;

import com.support.google.RemoteConfig2;

public interface PaymentSystem {
    void init(Activity activity, RemoteConfig2.PaymentConfig config, PaymentListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void checkout(int feeId, PaymentListener listener);

    void queryPurchases(int feeId, PaymentListener listener);

    void setActivity(Activity activity);

    String getBillPrices();

    boolean isPaymentSystemValid();

    SkuInfo getSkuInfo(int billId);

    interface SkuInfo {
        String getId();

        String getType();

        String getPrice();

        long getPriceAmountMicros();

        String getCurrency();

        String getTitle();

        String getDescription();

        String toJson();
    }
}
