package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.support.checkout.billing.BillingHelper;
import com.support.google.RemoteConfig2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentTest extends SdkTestBase {
    private final List<String> got = new ArrayList<>();
    /**
     * Each callback adds a tag and a position, e.g. a paid position 1 adds "success 1".
     */
    private final AndroidSdk.Builder builder = new AndroidSdk.Builder().setPaymentListener(new PaymentSystemListener() {
        @Override
        public void onPaymentSystemValid() {
            got.add("valid");
        }

        @Override
        public void onPaymentSystemError(int code, String message) {
            got.add("error " + code);
        }

        @Override
        public void onPaymentSuccess(int pos) {
            got.add("success " + pos);
        }

        @Override
        public void onPaymentFail(int pos) {
            got.add("fail " + pos);
        }

        @Override
        public void onPaymentCanceled(int pos) {
            got.add("cancel " + pos);
        }
    });

    /** The game starts with the config's fees in the store and a server that refuses purchases. */
    private void begin() throws Exception {
        BillingHelper.reset();
        // The title ends with a space; getSKUDetail later returns it trimmed.
        BillingHelper.register("coins_100", "inapp", 0.99, "USD", "100 Coins ", "A bag of coins");
        BillingHelper.register("vip_month", "subs", 4.99, "USD", "VIP", "Monthly VIP");
        start(builder);
        // Purchases are refused until a test approves them. expect("valid") waits for the payment
        // system to report ready.
        backend.approvePurchases(false);
        expect("valid");
    }

    private void expect(String... events) throws InterruptedException {
        // Waits until at least as many events as listed have arrived, then requires an exact
        // match. An extra event that arrived by then fails the test.
        await(() -> got.size() >= events.length);
        assertEquals(Arrays.asList(events), got);
        got.clear();
    }

    /** pay() as a game calls it; the activity it launches is created (and with run, run until it is done). */
    private static ActivityController<Unity3dPlayerActivity> pay(int pos, boolean run) {
        AndroidSdk.pay(pos);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<Unity3dPlayerActivity> c = Robolectric.buildActivity(Unity3dPlayerActivity.class, intent);
        // setup goes on through start and resume; create alone stops after onCreate.
        return run ? c.setup() : c.create();
    }

    @Test
    public void startSetsThePaymentSystemUpOrReportsItsError() throws Exception {
        begin();
        assertTrue(AndroidSdk.isPaymentValid());

        // With billing unavailable, a second start reports error 3 and payment is no longer valid.
        BillingHelper.setUnavailable(true);
        start(builder);
        expect("error 3");
        assertFalse(AndroidSdk.isPaymentValid());
    }

    @Test
    public void pricesAndDetailsAreTheStoresListingOfTheFees() throws Exception {
        begin();
        // Prices are keyed by position as strings, "0" and "1", and carry the formatted price and
        // the numeric amount.
        JSONObject prices = new JSONObject(AndroidSdk.getPrices());
        assertEquals("coins_100", prices.getJSONObject("0").getString("id"));
        assertEquals("$4.99", prices.getJSONObject("1").getString("price"));
        assertEquals(4.99, prices.getJSONObject("1").getDouble("price_amount"), 1e-6);

        SKUDetail d = AndroidSdk.getSKUDetail(0);
        assertEquals(Arrays.asList("coins_100", "inapp", "$0.99", "USD", "100 Coins", "A bag of coins"),
                Arrays.asList(d.getId(), d.getType(), d.getPrice(), d.getCurrency(), d.getTitle(), d.getDescription()));
        // A position with no fee gives null.
        assertNull(AndroidSdk.getSKUDetail(7));
    }

    @Test
    public void payIsCancelledUnlessTheBuyerPaysAndTheServerAgrees() throws Exception {
        begin();
        // With no purchase recorded, the flow reports cancel and finishes its activity.
        Activity flow = pay(0, true).get();
        expect("cancel 0");
        assertTrue(flow.isFinishing());

        // A recorded purchase that the server refuses fails; once the server approves, vip_month
        // succeeds.
        BillingHelper.record("coins_100");
        pay(0, true);
        expect("fail 0");

        BillingHelper.record("vip_month");
        backend.approvePurchases(true);
        pay(1, true);
        expect("success 1");
    }

    @Test
    public void consumablesAreConsumedSubscriptionsStayOwnedAndOwnedItemsSucceed() throws Exception {
        begin();
        backend.approvePurchases(true);
        BillingHelper.record("coins_100");
        BillingHelper.record("vip_month");
        pay(0, true);
        expect("success 0");
        pay(1, true);
        expect("success 1");
        // Only the subscription is reported; the coins consumed after their purchase are not.
        AndroidSdk.query(-1);
        expect("success 1");

        // Response 7: a subscription succeeds as is; a consumable is requeried, verified and consumed.
        pay(1, true);
        expect("success 1");
        BillingHelper.own("coins_100");
        pay(0, true);
        expect("success 0");
        // After the second consumption, a query for the coins reports fail 0.
        AndroidSdk.query(0);
        expect("fail 0");
    }

    @Test
    public void queryVerifiesOwnedPurchasesAndForceCheckDecidesOnErrors() throws Exception {
        begin();
        // With nothing owned, query(-1) reports one fail for -1.
        AndroidSdk.query(-1);
        expect("fail -1");

        // An owned subscription fails while the server refuses, and succeeds once it approves.
        BillingHelper.own("vip_month");
        AndroidSdk.query(1);
        expect("fail 1");
        backend.approvePurchases(true);
        AndroidSdk.query(1);
        expect("success 1");

        RemoteConfig2.PaymentConfig config = RemoteConfig2.getInstance().payment;
        // The shipped config forces the check: an unreachable verification refuses.
        config.verifyUrl = "http://localhost:18321/files/missing";
        AndroidSdk.query(1);
        expect("fail 1");
        // Without forceCheck, the unreachable verification no longer refuses.
        config.forceCheck = false;
        AndroidSdk.query(1);
        expect("success 1");

        // With an empty verify URL, the server's refusal no longer matters.
        config.verifyUrl = "";
        backend.approvePurchases(false);
        AndroidSdk.query(1);
        expect("success 1");
    }

    @Test
    public void activityResultsReachTheRunningPurchase() throws Exception {
        begin();
        BillingHelper.record("coins_100");
        // The flow is only created, so the cancel result passed to onActivityResult with request
        // code 44975 reaches it and finishes it.
        Activity flow = pay(0, false).get();
        AndroidSdk.onActivityResult(44975, Activity.RESULT_CANCELED, null);
        expect("cancel 0");
        assertTrue(flow.isFinishing());
    }
}
