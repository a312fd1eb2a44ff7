/*
 * Every PaymentListener method has an empty body here, so a plain instance ignores all events.
 * ModulePay and Unity3dPlayerActivity call its methods directly; ModulePay.query, for one, fails
 * at once without a system.
 */
package com.android.client;

import com.support.google.payment.PaymentListener;

/**
 * A game's payment listener: override the results it needs.
 */
public class PaymentSystemListener implements PaymentListener {
    @Override
    public void onPaymentSystemValid() {
    }

    @Override
    public void onReceiveBillPrices(String priceJson) {
    }

    @Override
    public void onPaymentSystemError(int code, String message) {
    }

    @Override
    public void onPaymentSuccess(int feeId) {
    }

    @Override
    public void onPaymentFail(int feeId) {
    }

    @Override
    public void onPaymentCanceled(int feeId) {
    }
}
