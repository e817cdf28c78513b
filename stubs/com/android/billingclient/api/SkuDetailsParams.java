package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's SkuDetailsParams (see BillingClient). */
public class SkuDetailsParams {
    final List<String> skus;
    final String skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;
        private String skuType;

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            if (skuType == null) throw new IllegalArgumentException("SKU type must be set");
            if (skus == null) throw new IllegalArgumentException("SKU list must be set");
            return new SkuDetailsParams(skus, skuType);
        }
    }
}
