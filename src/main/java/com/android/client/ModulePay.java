/*
 * Holds the process's one PaymentSystem in a static field. onCreate clears it and, when
 * RemoteConfig2 has a payment section, loads com.support.checkout.Payment by reflection,
 * initializes it, and stores it only if init returns. The other methods check for null and then
 * forward to the system. Their fallbacks are false, null, {} or an immediate onPaymentFail.
 */
package com.android.client;

import android.app.Activity;
import android.content.Intent;

import com.support.google.RemoteConfig2;
import com.support.google.payment.PaymentSystem;

/**
 * The payment system that the config's payment part asks for (com.support.checkout.Payment).
 */
public class ModulePay {
    /**
     * Package-visible because Unity3dPlayerActivity reads it directly to run a checkout.
     */
    static PaymentSystem payment;

    public static void onCreate(Activity activity, PaymentSystemListener listener) {
        // Cleared first, so a skipped or failed setup leaves no earlier system in use.
        payment = null;
        RemoteConfig2.PaymentConfig config = RemoteConfig2.getInstance().payment;
        if (config != null) {
            try {
                // Exceptions from the lookup, cast, construction or init are printed and leave
                // payment null.
                PaymentSystem system = Class.forName("com.support.checkout.Payment")
                        .asSubclass(PaymentSystem.class).newInstance();
                system.init(activity, config, listener);
                payment = system;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onPause() {
    }

    public static void onResume(Activity activity) {
        if (payment != null) {
            payment.setActivity(activity);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payment != null) {
            payment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static boolean isValid() {
        return payment != null && payment.isPaymentSystemValid();
    }

    public static PaymentSystem.SkuInfo getDetail(int pos) {
        return payment == null ? null : payment.getSkuInfo(pos);
    }

    /** Without a payment system the query fails straight away, so callers always get an answer. */
    public static void query(int pos, PaymentSystemListener listener) {
        if (payment == null) {
            listener.onPaymentFail(pos);
        } else {
            payment.queryPurchases(pos, listener);
        }
    }

    public static String getPrices() {
        return payment == null ? "{}" : payment.getBillPrices();
    }
}
