package pelraro.survey.ntm_utm.InApp;

/** Stand-in for the bundled billing library's purchase record (see BillingProcessor); the app reads no member of it. */
public class TransactionDetails {
}
