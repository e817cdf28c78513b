package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Stand-in for Play Billing's Purchase (see BillingClient): reads the purchase's JSON as Play writes it. */
public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> list;

        PurchasesResult(List<Purchase> list) {
            this.list = list;
        }

        public List<Purchase> getPurchasesList() {
            return list;
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    /** Play writes 4 for a pending purchase and 0 for a purchased one. */
    public int getPurchaseState() {
        // Here a missing purchaseState reads as 1, and any value other than 0 or 4 gives
        // UNSPECIFIED_STATE. Play Billing instead reports every value except 4 as PURCHASED.
        switch (json.optInt("purchaseState", 1)) {
            case 4:
                return PurchaseState.PENDING;
            case 0:
                return PurchaseState.PURCHASED;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }
}
