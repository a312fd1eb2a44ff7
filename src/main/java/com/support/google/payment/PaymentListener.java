/*
 * Receives payment events: readiness, the price list as JSON, coded errors and each fee's purchase
 * outcome.
 */
package com.support.google.payment;

public interface PaymentListener {
    void onPaymentSystemValid();

    void onReceiveBillPrices(String priceJson);

    void onPaymentSystemError(int code, String message);

    void onPaymentSuccess(int feeId);

    void onPaymentFail(int feeId);

    void onPaymentCanceled(int feeId);
}
