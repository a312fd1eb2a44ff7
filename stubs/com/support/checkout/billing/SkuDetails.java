// Stand-in for the billing client's product details (IabHelper sample shape), as the store lists a product.
package com.support.checkout.billing;

public class SkuDetails {
    public String id, type, price, currency, title, description;
    public long priceAmountMicros;

    SkuDetails(String id, String type, String price, long priceAmountMicros, String currency, String title,
               String description) {
        this.id = id;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }
}
