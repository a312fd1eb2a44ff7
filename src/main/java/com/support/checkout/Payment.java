/*
 * Connects a configured list of fees to a store billing helper and reports every outcome through a
 * PaymentListener. init builds the sku lists and the name-to-id index from config.fees, sets up
 * billing, loads the inventory, fills skuDetails and the price JSON, then marks the system valid.
 * checkout starts a purchase flow whose result, delivered through onActivityResult, is verified by
 * verifyPurchase; repeatable items are then consumed and stats recorded. queryPurchases restores
 * owned purchases through the same verification path. init must run first, because config, billing
 * and the sku collections used by every other method are set up there.
 */
package com.support.checkout;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.checkout.billing.BillingHelper;
import com.support.checkout.billing.BillingResult;
import com.support.checkout.billing.Inventory;
import com.support.checkout.billing.Purchase;
import com.support.checkout.billing.SkuDetails;
import com.support.google.RemoteConfig2;
import com.support.google.SdkBootstrap;
import com.support.google.payment.PaymentListener;
import com.support.google.payment.PaymentSystem;
import com.support.google.stats.Statics;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Payment implements PaymentSystem {
    /**
     * Keyed by the numeric fee id, which is the config key parsed as an int; holds only skus the
     * inventory returned details for, so it stays empty until a successful inventory query.
     */
    SparseArray<SkuDetails> skuDetails = new SparseArray<>();
    /**
     * Reverse of config.fees, from feeName to fee id; if two fees share a feeName, the later entry
     * in iteration order wins.
     */
    HashMap<String, Integer> skuIndex = new HashMap<>();
    /**
     * Becomes true only after a successful inventory query and is never reset.
     */
    private boolean inventoryLoaded;
    /**
     * Fees with repeat set go to inAppSkus and the rest to subsSkus; this same split decides the
     * purchase type in checkout and what gets consumed.
     */
    private ArrayList<String> inAppSkus = new ArrayList<>(), subsSkus = new ArrayList<>();
    /**
     * Starts as an empty JSON object, so getBillPrices returns parseable JSON even before prices
     * load.
     */
    private String priceJson = "{}";
    RemoteConfig2.PaymentConfig config;
    BillingHelper billing;
    /**
     * Held weakly so this object does not keep the activity alive; checkout fails when it has been
     * collected until setActivity supplies a new one.
     */
    private WeakReference<Activity> activityRef;

    @Override
    public void init(final Activity activity, final RemoteConfig2.PaymentConfig config, final PaymentListener listener) {
        // Setup and inventory results are reported only through this listener, so a null one is
        // rejected before any state changes.
        if (listener == null) {
            throw new RuntimeException("pay listener is empty");
        }
        this.activityRef = new WeakReference<>(activity);
        this.config = config;


        //整理数据用
        for (final Map.Entry<String, RemoteConfig2.PaymentConfig.PaymentFee> entry : this.config.fees.entrySet()) {
            RemoteConfig2.PaymentConfig.PaymentFee fee = entry.getValue();
            skuIndex.put(fee.feeName, Integer.parseInt(entry.getKey()));
            if (fee.repeat) {
                inAppSkus.add(fee.feeName);
            } else {
                subsSkus.add(fee.feeName);
            }
        }

        // The application context is passed so the helper does not keep the activity.
        billing = new BillingHelper(activity.getApplicationContext(), config.key);
        billing.debugEnabled(SdkLog.debug());
        billing.startSetup(new BillingHelper.SetupFinishedListener() {
            public void onSetupFinished(BillingResult result) {
                // On setup failure no inventory query runs, so inventoryLoaded stays false and
                // priceJson stays at its default.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    listener.onPaymentSystemError(result.getResponse(), result.getMessage());
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try {
                    // Passes true here, where sku details are read afterwards; queryPurchases
                    // passes false and reads only purchases.
                    billing.queryInventoryAsync(true, inAppSkus, subsSkus, new BillingHelper.InventoryListener() {
                        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

                            if (result.isSuccess()) {


                                inventoryLoaded = true;
                                // The JSON is built by hand, keyed by the config fee id, e.g. fees
                                // "1" and "2" with details only for "1" give {"1":{...}}.
                                StringBuffer buffer = new StringBuffer("{");
                                for (final Map.Entry<String, RemoteConfig2.PaymentConfig.PaymentFee> entry : config.fees.entrySet()) {

                                    RemoteConfig2.PaymentConfig.PaymentFee fee = entry.getValue();

                                    try {
                                        // A sku the inventory has no details for is skipped, so it
                                        // appears neither in the JSON nor in skuDetails, and
                                        // checkout falls back to the config price for stats.
                                        SkuDetails skuDetail = inventory.getSkuDetails(fee.feeName);
                                        if (null != skuDetail) {
                                            buffer.append("\"");
                                            buffer.append(entry.getKey());
                                            buffer.append("\":");
                                            buffer.append(toSkuInfo(skuDetail).toJson());
                                            buffer.append(",");


                                            skuDetails.put(Integer.parseInt(entry.getKey()), skuDetail);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Strips the trailing comma left by the last entry; when nothing
                                // matched, the buffer is just "{", lastIndexOf returns -1, nothing
                                // is removed and the result is "{}".
                                int lastIndex = buffer.length() - 1;
                                if (buffer.lastIndexOf(",") == lastIndex) buffer.deleteCharAt(lastIndex);
                                buffer.append("}");
                                priceJson = buffer.toString();
                                // Validity is signalled before the prices, and both only after
                                // priceJson and skuDetails are filled.
                                listener.onPaymentSystemValid();
                                listener.onReceiveBillPrices(priceJson);
                            } else {
                                listener.onPaymentSystemError(result.getResponse(), result.getMessage());
                            }
                        }
                    });
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    listener.onPaymentSystemError(e.hashCode(), e.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            billing.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            Statics.getInstance().report(
                    "payment-fails?",
                    "requestCode " + requestCode + " resultCode " + resultCode,
                    e.getMessage(),
                    0);
        }
    }

    @Override
    public void onDestroy() {
        // Dispose failures are swallowed so the caller's teardown continues.
        try {
            billing.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkout(int feeId, final PaymentListener listener) {
        try {
            // An id missing from config leaves fee null; the later fee.repeat check then throws,
            // and the outer catch reports onPaymentFail.
            final RemoteConfig2.PaymentConfig.PaymentFee fee = config.fees.get(String.valueOf(feeId));
            try {
                SkuDetails skuDetail = skuDetails.get(feeId);
                if (skuDetail != null) {
                    String priceStr = skuDetail.price;
                    // The match runs from the first digit to the end of the string, e.g. "$1.99"
                    // gives "1.99"; text that still fails parseFloat, such as a comma decimal, is
                    // caught below and no checkout stat is sent.
                    Matcher matcher = Pattern.compile("(\\d+.*\\d*)").matcher(priceStr);
                    if (matcher.find()) {
                        priceStr = matcher.group();
                    }
                    float price = Float.parseFloat(priceStr);
                    // The true flag marks a store-reported price; the fallback passes false with
                    // "USD" and the configured price.
                    Statics.getInstance().startCheckout(skuDetail.currency, true, price, fee.feeName);
                } else {
                    Statics.getInstance().startCheckout("USD", false, fee.price, fee.feeName);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            final Activity activity = activityRef.get();
            // Throwing here lands in the outer catch, which reports onPaymentFail for this fee.
            if (activity == null) {
                throw new RuntimeException("activity is null");
            }
            SdkLog.log("Payment#checkout launch... " + feeId);
            // Invoked once the helper handles the matching onActivityResult.
            BillingHelper.PurchaseListener purchaseFinishedListener = new BillingHelper.PurchaseListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, final Purchase purchase) {
                    if (result.isSuccess()) {
                        // Handle success purchase here.
                        verifyPurchase(Payment.this, purchase, new CheckoutCallback() {
                            @Override
                            public void onSuccess() {
                                listener.onPaymentSuccess(feeId);
                                if (fee.repeat) {
                                    try {
                                        billing.consume(purchase);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                listener.onPaymentFail(feeId);
                            }
                        });
                        // Stats are recorded as soon as the store reports success, regardless of
                        // the pending verification outcome.
                        try {
                            //pay cnt

                            if (RemoteConfig2.getInstance().apsTrack != null) {
                                RemoteConfig2.getInstance().apsTrack.onPay();
                            }

                            // When no details were loaded for this fee, skuDetail is null, the
                            // dereference throws and the catch skips the payment stats.
                            SkuDetails skuDetail = skuDetails.get(feeId);
                            String priceStr = skuDetail.price;

                            Matcher matcher = Pattern.compile("(\\d+.*\\d*)").matcher(priceStr);
                            if (matcher.find()) {
                                priceStr = matcher.group();
                            }
                            float price = Float.parseFloat(priceStr);
                            Statics.getInstance().recordPayment(fee.feeName, price, skuDetail.currency);
                            // Subscriptions get an extra record carrying the order id.
                            if ("subs".equals(purchase.getItemType())) {
                                Statics.getInstance().recordSubsPay(fee.feeName, purchase.getOrderId(), skuDetail.currency, price);
                            }

                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Handle error
                        if (result.getResponse() == -1005) {
                            listener.onPaymentCanceled(feeId);
                        } else if (result.getResponse() == 7) {
                            if (RemoteConfig2.getInstance().apsTrack != null) {
                                RemoteConfig2.getInstance().apsTrack.onPay();
                            }
                            if (fee.repeat) {
                                if (purchase == null) {
                                    queryPurchases(feeId, listener);
                                    return;
                                } else {
                                    try {
                                        billing.consume(purchase);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            listener.onPaymentSuccess(feeId);
                        } else {
                            listener.onPaymentFail(feeId);
                        }
                    }
                }
            };
            // The request code and item type follow the repeat flag: 44975 with "inapp" for repeat
            // fees, 44976 with "subs" otherwise.
            if (fee.repeat) {
                billing.launchPurchaseFlow(activity, fee.feeName, "inapp", 44975, purchaseFinishedListener, "");
            } else {
                billing.launchPurchaseFlow(activity, fee.feeName, "subs", 44976, purchaseFinishedListener, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("Payment#checkout error: " + e.getMessage() + " \nbill: " + feeId);
            if (listener != null) listener.onPaymentFail(feeId);
        }
    }

    /**
     * Queries owned purchases without sku details, verifies each owned one, reports success per
     * fee and consumes verified inapp purchases in one batch. With feeId -1 every configured sku
     * is checked and missing ones stay silent; otherwise only that fee is checked and reported
     * either way.
     */
    @Override
    public void queryPurchases(int feeId, final PaymentListener listener) {
        // -1 queries every configured sku
        final boolean all = feeId == -1;
        try {
            ArrayList<String> mineInApp;
            ArrayList<String> mineSubs;
            // The "all" case reuses the shared lists; a single fee gets a one-element list chosen
            // by its repeat flag, and an unknown id throws into the catch below, which reports
            // onPaymentFail.
            if (all) {
                mineInApp = inAppSkus;
                mineSubs = subsSkus;
            } else {
                mineInApp = new ArrayList<>();
                mineSubs = new ArrayList<>();
                RemoteConfig2.PaymentConfig.PaymentFee fee = config.fees.get(String.valueOf(feeId));
                if (fee.repeat) {
                    mineInApp.add(fee.feeName);
                } else {
                    mineSubs.add(fee.feeName);
                }
            }


            billing.queryInventoryAsync(false, mineInApp, mineSubs, new BillingHelper.InventoryListener() {
                // pendingCount tracks owned inapp purchases still awaiting verification;
                // pendingPurchases collects the verified ones for the batch consume.
                int pendingCount = 0;
                ArrayList<Purchase> pendingPurchases = new ArrayList<>();

                // The decrement and zero check run under the listener's lock, since verification
                // callbacks arrive separately per purchase.
                private synchronized void decrementPending() {
                    pendingCount--;
                    // Example: two owned inapp skus give a count of 2; after the first
                    // verification it is 1, and after the second it is 0, so both verified
                    // purchases are consumed together.
                    if (pendingCount <= 0) {
                        // finish
                        try {
                            billing.consume(pendingPurchases);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }


                @Override
                public void onQueryInventoryFinished(BillingResult result, final Inventory inventory) {
                    if (result.isSuccess()) {
                        boolean responsed = false;
                        // All owned inapp skus are counted before any verification starts; without
                        // a verify URL, callbacks run synchronously, and counting in the same loop
                        // could hit zero and consume early.
                        for (final String sku : mineInApp) {
                            final int feeId = skuIndex.get(sku);
                            if (inventory.hasPurchase(sku)) {
                                responsed = true;
                                pendingCount++;
                            } else {
                                // In single-fee mode a missing purchase is reported as a failure;
                                // in "all" mode it is silent.
                                if (!all) listener.onPaymentFail(feeId);
                            }
                        }
                        for (final String sku : mineInApp) {
                            final int feeId = skuIndex.get(sku);
                            if (inventory.hasPurchase(sku)) {
                                verifyPurchase(Payment.this, inventory.getPurchase(sku), new CheckoutCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Only verified purchases are queued for consumption, but
                                        // failures also decrement so the batch still fires.
                                        pendingPurchases.add(inventory.getPurchase(sku));
                                        decrementPending();
                                        listener.onPaymentSuccess(feeId);
                                    }

                                    @Override
                                    public void onFailure() {
                                        decrementPending();
                                        if (!all) listener.onPaymentFail(feeId);
                                    }
                                });
                            }
                        }
                        // Subscriptions are verified and reported but never counted or consumed,
                        // so they stay owned.
                        for (final String sku : mineSubs) {
                            final int feeId = skuIndex.get(sku);
                            if (inventory.hasPurchase(sku)) {
                                verifyPurchase(Payment.this, inventory.getPurchase(sku), new CheckoutCallback() {
                                    @Override
                                    public void onSuccess() {
                                        listener.onPaymentSuccess(feeId);
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (!all) listener.onPaymentFail(feeId);
                                    }
                                });
                                responsed = true;
                            } else {
                                if (!all) listener.onPaymentFail(feeId);
                            }
                        }
                        // Here feeId is the method argument, so with nothing owned in "all" mode
                        // the listener receives a single onPaymentFail(-1).
                        if (all && !responsed) {
                            listener.onPaymentFail(feeId);
                        }

                    } else {
                        // A failed query reports the requested id, which is -1 in "all" mode.
                        listener.onPaymentFail(feeId);
                    }
                }
            });
        } catch (Exception e) {
            listener.onPaymentFail(feeId);
        }
    }

    @Override
    public void setActivity(Activity activity) {
        // Replaces the weak reference, e.g. after the previous activity was recreated.
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public String getBillPrices() {
        // Returns the JSON built in init, or "{}" if the inventory never loaded.
        return priceJson;
    }

    @Override

    public boolean isPaymentSystemValid() {
        // Reflects only the first successful inventory query in init.
        return inventoryLoaded;
    }

    @Override
    public SkuInfo getSkuInfo(int billId) {
        try {
            SkuDetails skuDetails = this.skuDetails.get(billId);
            if (skuDetails == null) return null;
            return toSkuInfo(skuDetails);
        } catch (Exception | Error e) {
            //ignore
        }
        return null;
    }


    /**
     * The returned SkuInfo reads the SkuDetails fields on every call rather than copying them.
     */
    private SkuInfo toSkuInfo(final SkuDetails skuDetails) {
        return new SkuInfo() {
            @Override
            public String getId() {
                return skuDetails.id;
            }

            @Override
            public String getType() {
                return skuDetails.type;
            }

            @Override
            public String getPrice() {
                return skuDetails.price;
            }

            @Override
            public long getPriceAmountMicros() {
                return skuDetails.priceAmountMicros;
            }

            @Override
            public String getCurrency() {
                return skuDetails.currency;
            }

            @Override
            public String getTitle() {
                // trim throws on a null title; toJson calls this and getDescription, so it fails
                // the same way.
                return skuDetails.title.trim();
            }

            @Override
            public String getDescription() {
                return skuDetails.description.trim();
            }

            @Override
            public String toJson() {
                StringBuffer sb = new StringBuffer();
                sb.append("{");
                sb.append("\"id\":\"").append(skuDetails.id).append("\"");
                sb.append(", \"type\":\"").append(skuDetails.type).append("\"");
                sb.append(", \"price\":\"").append(skuDetails.price).append("\"");
                // Converts micros to units, e.g. 1990000 micros becomes 1.99.
                sb.append(", \"price_amount\":").append(1.0f * skuDetails.priceAmountMicros / 1000000);
                sb.append(", \"currency\":\"").append(skuDetails.currency).append("\"");
                sb.append(", \"title\":\"").append(getTitle()).append("\"");
                sb.append(", \"desc\":\"").append(getDescription()).append("\"");
                sb.append("}");
                return sb.toString();
            }
        };
    }

    /**
     * Ends every path by calling one of the callback's two methods. With no verify URL the
     * purchase is accepted at once; otherwise the server's decrypted status decides, and any
     * failure to reach or read it falls back to forceCheck: failure when set, success when not.
     */
    private static void verifyPurchase(final Payment s, Purchase purchase, final CheckoutCallback callback) {

        // without a verify url the purchase is accepted as is
        if (TextUtils.isEmpty(s.config.verifyUrl)) {
            callback.onSuccess();
            return;
        }
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("uuid", SdkEnv.getUUID());
            try {
                // The fee id is found through skuIndex by the purchase's sku; if that lookup or
                // the wrapping fails, the header carries the exception message instead.
                headers.put("sku_json", URLEncoder.encode(s.getSkuInfo(s.skuIndex.get(purchase.sku)).toJson()));
            } catch (Exception ignored) {
                ignored.printStackTrace();
                headers.put("sku_json", URLEncoder.encode(ignored.getLocalizedMessage()));
            }
            headers.put("packageName", SdkEnv.env().packageName);
            headers.put("jsonData", URLEncoder.encode(purchase.getJsonData()));
            headers.put("signature", URLEncoder.encode(purchase.getSignature()));

            // The purchase data and signature are sent as URL-encoded header values, not in a
            // body.
            SdkCache.cache().requestUrl(-1, s.config.verifyUrl, headers, false, new SdkCache.CacheCallback() {

                @Override
                public void onSuccess(int responseCode, final String filePath) {

                    // The result is handed to SdkEnv.post so the callback is not called from
                    // inside the cache callback.
                    SdkEnv.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The response body is read from the file the cache wrote, then
                                // decrypted before being parsed as JSON.
                                String ret = SdkBootstrap.decryptWithKey(SdkCache.readText(new FileInputStream(filePath)), "RESPONSE_KEY_PLACEHOLDER");

                                JSONObject json = new JSONObject(ret);
                                int status = json.optInt("status");
                                // Only status 1 passes; a missing status reads as 0 through optInt
                                // and fails.
                                if (status == 1) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailure();
                                }
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                                // A body that cannot be read, decrypted or parsed follows the same
                                // forceCheck rule as a network failure.
                                if (s.config.forceCheck) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess();
                                }

                            }
                        }
                    });
                }

                @Override
                public void onFailure(int responseCode) {
                    SdkEnv.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed request is judged by forceCheck alone, so with it off any
                            // unreachable server accepts the purchase.
                            if (s.config.forceCheck) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the request, such as a null signature, also fall under
            // forceCheck.
            if (s.config.forceCheck) {
                callback.onFailure();
            } else {
                callback.onSuccess();
            }
        }
    }


    /**
     * Result of verifyPurchase; every path through that method ends by calling one of these two
     * methods.
     */
    interface CheckoutCallback {
        void onSuccess();

        void onFailure();
    }
}
