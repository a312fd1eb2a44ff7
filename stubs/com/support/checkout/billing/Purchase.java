// Stand-in for the billing client's purchase (IabHelper sample shape): the store's signed order JSON.
package com.support.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public String sku;
    private final String itemType, orderId, json, signature;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        // Unlike the IabHelper sample, which uses optString here, getString throws JSONException
        // when productId is missing.
        this.sku = o.getString("productId");
        this.orderId = o.optString("orderId");
        this.json = json;
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getJsonData() {
        return json;
    }

    public String getSignature() {
        return signature;
    }
}
