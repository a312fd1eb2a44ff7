// Stand-in for the client of the store's billing service, shaped like the well-known IabHelper sample
// (responses: 0 ok, 3 billing unavailable, 4 item unavailable, 7 item already owned, -1005 user cancelled).
// The store itself can't be had: its products and prices are those a caller registers, nothing is owned and
// every purchase flow ends unpaid (the buyer backs out: -1005) unless a test's own call records a payment
// (record) or an owned item (own). Answers arrive on the main looper; consume removes the ownership.
package com.support.checkout.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BillingHelper {
    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static final Set<String> payments = new HashSet<>();
    private static boolean unavailable;
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private int requestCode;
    private String itemType;
    private PurchaseListener purchaseListener;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Puts a product in the store; price is in the currency's units (0.99). */
    public static void register(String sku, String type, double price, String currency, String title, String description) {
        products.put(sku, new SkuDetails(sku, type, String.format(Locale.US, "%s%.2f",
                java.util.Currency.getInstance(currency).getSymbol(Locale.US), price),
                Math.round(price * 1000000), currency, title, description));
    }

    /** The buyer pays in the next purchase flow of sku. */
    public static void record(String sku) {
        payments.add(sku);
    }

    /** sku was bought earlier and is owned. */
    public static void own(String sku) {
        SkuDetails details = products.get(sku);
        owned.put(sku, newPurchase(details == null ? "inapp" : details.type, sku));
    }

    /** Billing unavailable on the device: setup fails with response 3. */
    public static void setUnavailable(boolean on) {
        unavailable = on;
    }

    public static void reset() {
        products.clear();
        owned.clear();
        payments.clear();
        unavailable = false;
    }

    /**
     * The context and key are ignored in this stub, so purchases are never checked against the
     * key, unlike IabHelper, which verifies each purchase signature with it.
     */
    public BillingHelper(Context context, String key) {
    }

    /**
     * Does nothing in this stub, whereas IabHelper turns its debug logging on or off.
     */
    public void debugEnabled(boolean on) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                setupDone = !unavailable;
                listener.onSetupFinished(unavailable ? new BillingResult(3, "Billing service unavailable on device.")
                        : new BillingResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, List<String> inApp, List<String> subs,
                                    final InventoryListener listener) {
        checkSetupDone();
        final List<String> skus = new ArrayList<>(inApp);
        skus.addAll(subs);
        // Answers on the main looper rather than from a background thread, as IabHelper does.
        main.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : skus) {
                    if (owned.containsKey(sku)) {
                        inventory.purchases.put(sku, owned.get(sku));
                    }
                    if (querySkuDetails && products.containsKey(sku)) {
                        inventory.details.put(sku, products.get(sku));
                    }
                }
                listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** The store's purchase screen answers on the main looper through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, final String sku, String itemType, final int requestCode,
                                   PurchaseListener listener, String extraData) {
        // Unlike IabHelper, nothing here refuses a second flow while another one is in progress.
        checkSetupDone();
        if (!products.containsKey(sku)) {
            listener.onPurchaseFinished(new BillingResult(4, "Item unavailable."), null);
            return;
        }
        if (owned.containsKey(sku)) {
            listener.onPurchaseFinished(new BillingResult(7, "Item already owned."), null);
            return;
        }
        this.requestCode = requestCode;
        this.itemType = itemType;
        purchaseListener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!payments.remove(sku)) {
                    handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                    return;
                }
                Purchase purchase = newPurchase(BillingHelper.this.itemType, sku);
                owned.put(sku, purchase);
                handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", purchase.getJsonData())
                        .putExtra("INAPP_DATA_SIGNATURE", purchase.getSignature()));
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 6) == 0) {
            try {
                Purchase purchase = new Purchase(itemType, data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            } catch (Exception e) {
                listener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    public void consume(Purchase purchase) {
        checkSetupDone();
        // Only drops the local ownership, whereas IabHelper's consume calls the store and throws
        // IabException when consumption fails.
        owned.remove(purchase.sku);
    }

    public void consume(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            consume(purchase);
        }
    }

    public void dispose() {
        // IabHelper also unbinds from the billing service here, but nothing is bound in this stub.
        setupDone = false;
        purchaseListener = null;
    }

    private void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper not set up.");
        }
    }

    /** An order as the store signs it (here an HMAC with the store's own secret). */
    private static Purchase newPurchase(String itemType, String sku) {
        try {
            String json = new JSONObject().put("orderId", "GPA.0000-" + (++orders)).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", "token-" + orders).toString();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("store-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
            return new Purchase(itemType, json, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
