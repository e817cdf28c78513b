package pelraro.survey.ntm_utm.InApp;

/** Stand-in for the bundled billing library's listing details (see BillingProcessor): the fields the app reads. */
public class SkuDetails {
    public String title;
    public String description;
    public String priceText;
}
