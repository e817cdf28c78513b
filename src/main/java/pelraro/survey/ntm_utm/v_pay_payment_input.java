/*
 * Builds a payment screen with a one-entry package spinner, a fixed block of bank-transfer
 * details, a help link and a contact link. onCreate sets the layout and then calls initialise,
 * which wires every view once, so each lookup resolves against that layout. The learn-more view
 * reaches learnMore through LearnMoreClickListener, which shows a purchase guide in a dialog that
 * only its Ok button closes. The contact layout goes through TelegramClickListener to an external
 * app. The purchase and back views, and the spinner's selection callbacks, receive their events
 * but do nothing with them.
 */
package pelraro.survey.ntm_utm;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The activity is its own spinner selection listener, so initialise can pass this to the spinner;
 * both callbacks have empty bodies.
 */
public class v_pay_payment_input extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initialise, because every view lookup there depends on it;
		// an id absent from the layout would give null, and the setter call after it would throw.
		setContentView(R.layout.update);
		initialise();
	}

	private void initialise() {
		// The array holds exactly one package label, so the spinner always offers a single choice.
		String[] packages = new String[1];

        // The nested buffers only concatenate in order, giving "CPROJ-WIZARD [Monthly
        // subscription] ", a line break, then the naira sign followed by 700.
        packages[0] = new StringBuffer()
                .append(new StringBuffer()
                        .append("CPROJ-WIZARD [Monthly subscription] ")
                        .append("\n").toString())
                .append("\u20A6700").toString();

		Spinner packLists = findViewById(R.id.payment_type);
		packLists.setOnItemSelectedListener(this);
		ArrayAdapter<String> packAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, packages);
		packAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		packLists.setAdapter(packAdapter);

		Button purchase = findViewById(R.id.submit);
		// The purchase button's listener has an empty onClick, so a tap on it has no effect.
		purchase.setOnClickListener(new EmptyClickListener());

		TextView learnMore = findViewById(R.id.learn_more);
		learnMore.setOnClickListener(new LearnMoreClickListener());

		final TextView backButton = findViewById(R.id.back_button);
		// The back view's listener is empty as well, so it does not finish the activity.
		backButton.setOnClickListener(new NoOpClickListener());

		TextView paymentDetails = findViewById(R.id.payment_data);
		// These nested buffers also just concatenate. The result is the bank name, account name
		// and account number lines, then a blank line, then the country and phone lines, with no
		// trailing line break.
		paymentDetails.setText(new StringBuffer()
                .append(new StringBuffer()
                        .append(new StringBuffer()
                                .append(new StringBuffer()
                                        .append(new StringBuffer()
                                                .append("BANK NAME     : FIRST BANK").append("\n").toString()).append("ACCOUNT NAME  : JOHN DOE A.")
                                        .append("\n").toString()).append("ACCOUNT NUMBER: 0000000000").toString())
                        .append("\n").append("\n").append("COUNTRY       : NIGERIA").append("\n")
                        .append("PHONE NO      : +2340000000000").toString()).toString());
		LinearLayout tg = findViewById(R.id.tg);
		// A tap anywhere on this layout opens the Telegram link through TelegramClickListener.
		tg.setOnClickListener(new TelegramClickListener());

	}

	/**
	 * Selection changes are ignored; with one entry the selection is always index 0.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int here, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void learnMore() {

		// The whole guide is one string built from fixed text. Paragraphs are separated by double
		// line breaks, and the three numbered steps are part of the text itself.
		String packageGuide = new StringBuffer()
                .append("The purchase flow is in three phases;")
                .append("\n")
                .append("\n")
                .append("1. Verification of purchase details.")
                .append("\n")
                .append("You will check your purchase input details from our server by clicking on 'verify purchase details.")
                .append("\n")
                .append("Please this step is essential for new account or account update.")
                .append("\n")
                .append("\n")
                .append("2. Update of purchase details")
                .append("\n")
                .append("You will click on the send whatsApp button to prepare these details to our whatsapp handle for update.")
                .append(" If your account is authenticated and comfirmed, we will register or update details to our server.")
                .append("\n")
                .append("\n")
                .append("Why do we need the following details?")
                .append("\n")
                .append("Bank Account name: We use it to compare that the payer and the detail sender is the same person.")
                .append("\n")
                .append("You are advised to input the bank account name you will use to make payment for easy verification.")
                .append("\n")
                .append("\n")
                .append("Phone number: V-PAY services works with one phone number per device. We made it in such a way that no other device can use your account except the one with your phone number.")
                .append("\n")
                .append("\n")
                .append("Password: A strong password is needed incase you want to modify your phone number or other security purposes with your account.")
                .append("\n")
                .append("\n")
                .append("3. Make payment")
                .append("\n")
                .append("Making payment should be the last step after verification and update of account/purchase details.")
                .append(" If your payment is sucessfully comfirmed we will activate your account to access the package you paid for.")
                .append("\n")
                .append("\n")
                .append("How do i make payment?")
                .append("\n")
                .append("You make payment via your normal bank transfer (USSD or mobile banking app) or cash deposit at your bank.")
                .append("\n")
                .append("\n")
                .append("How do we comfirm payment?")
                .append("\n")
                .append("We comfirm your payment once we are credited by your bank. If you have been debited, please click on the WhatsApp chat button below to be directed to our WhatsApp account for payment confirmation and verification. You can also call us with this number +2340000000000")
                .append("\n")
                .append("\n")
                .append("You are expected to send the following")
                .append("\n")
                .append("A screen shot of your debit alert (USSD) or receipt of transaction (Mobile banking app) or bank deposit teller (Must be readable and clear). Details must be in English language.")
                .append("\n")
                .append("Know that your bank account name must be the same with the one in your purchase details else we will not comfirm your payment.")
                .append("\n")
                .append("\n")
                .append("What is the interval between payment comfirmation and activation of package?")
                .append("\n")
                .append("We spend minimum of 5 minutes and maximum of 24 hours to complete the process.")
                .append("\n")
                .append("\n")
                .append("When do my package gets activated")
                .append("\n")
                .append("When your account is updated as active in our server and shown as active in your account.")
                .append("\n")
                .append("\n")
                .append("Always send us a message to +2340000000000, we love to hear from you and serve you better.")
                .append("\n")
                .append("Best wishes and wonderful app experiences!!").toString();

		// show popup
		AlertDialog.Builder pgb = new AlertDialog.Builder(this);
		// setCancelable(false) stops the back key and outside taps from closing the dialog. The
		// only way out is the Ok button, whose listener dismisses the dialog.
		pgb.setTitle("PURCHASE GUIDE")
				.setMessage(packageGuide)
				.setCancelable(false)
				.setPositiveButton("Ok", new DismissDialogListener());
		// Each call builds and shows a new dialog.
		pgb.create().show();
	}

	/**
	 * Dismisses the dialog it is attached to. The which argument is ignored, since only the
	 * positive button is set.
	 */
	class DismissDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Attached to the purchase button; its empty onClick takes clicks without any action.
	 */
	class EmptyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Has the same empty body as EmptyClickListener and is used for the back view.
	 */
	class NoOpClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Opens a fixed Telegram channel address with ACTION_VIEW, pinned to the Telegram app package.
	 */
	class TelegramClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
				// Setting the package limits resolution to that one app, so no browser is used as
				// a fallback; if the app is absent, startActivity throws
				// ActivityNotFoundException.
				telegram.setPackage("org.telegram.messenger");
				startActivity(telegram);
			} catch (Exception e) {
				// Any exception raised while building or starting the intent lands here, so this
				// toast covers every failure, not only a missing app.
				Toast.makeText(v_pay_payment_input.this, "Telegram is not installed", Toast.LENGTH_LONG).show();
			}
		}
	}

	class LearnMoreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Forwards the tap to the outer activity's learnMore, which builds and shows the
			// guide.
			learnMore();
		}
	}
}
