/*
 * Read-only wrapper over a PaymentSystem.SkuInfo. Each getter forwards to the wrapped object at
 * call time, and only code in com.android.client can construct one.
 */
package com.android.client;

import com.support.google.payment.PaymentSystem;

/**
 * A fee's product as the store lists it.
 */
public class SKUDetail {
    private final PaymentSystem.SkuInfo info;

    SKUDetail(PaymentSystem.SkuInfo info) {
        this.info = info;
    }

    public String getId() {
        return info.getId();
    }

    public String getType() {
        return info.getType();
    }

    public String getPrice() {
        return info.getPrice();
    }

    public String getCurrency() {
        return info.getCurrency();
    }

    public String getTitle() {
        return info.getTitle();
    }

    public String getDescription() {
        return info.getDescription();
    }
}
