package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient (the library is not served by the registries
 * here): only the members the app calls. It answers unpaid: the connection sets up OK, there are
 * no purchases and no products for sale, and a purchase flow never completes. Callbacks arrive on
 * the main thread, as Play Billing delivers them.
 */
public class BillingClient {

    /**
     * Test hook: purchases and products a test hands the client. App code never sets them, so in
     * the app both stay empty.
     */
    public static final List<Purchase> testPurchases = new ArrayList<>();
    public static final List<SkuDetails> testSkuDetails = new ArrayList<>();

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient();
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready ? new ArrayList<>(testPurchases) : null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = result();
        final List<SkuDetails> found = new ArrayList<>();
        if (ready) {
            for (SkuDetails sku : testSkuDetails) {
                if (params.skuType.equals(sku.getType()) && params.skus.contains(sku.getSku())) found.add(sku);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, ready ? found : null);
            }
        });
    }

    /** The purchase screen opens, but no purchase ever completes here. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return result();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = result();
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private BillingResult result() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }
}
