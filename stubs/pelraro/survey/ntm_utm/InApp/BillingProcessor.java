package pelraro.survey.ntm_utm.InApp;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the in-app billing library the app bundled under its own name (no registry serves
 * it). Only the members the app calls; it answers unpaid: nothing is subscribed, no listing
 * details are found and a subscription never starts.
 */
public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** Reports the service ready to the handler, as the library does once it binds. */
    public void initialize() {
        if (handler != null) handler.onBillingInitialized();
    }

    public boolean isSubscribed(String productId) {
        return false;
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return null;
    }

    public boolean subscribe(Activity activity, String productId) {
        return false;
    }
}
