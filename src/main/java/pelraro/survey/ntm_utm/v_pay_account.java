/*
 * Runs a payment-account screen that gates access behind a terms dialog and then wires two views
 * to open the payment input screen. On creation, terms() checks for a marker file in the app's
 * files directory. If the file exists, it goes straight to initialise(); otherwise it builds the
 * terms text and shows a dialog that cannot be cancelled. Agreeing writes the marker through
 * object.WriteFile and then calls initialise(), while disagreeing finishes the activity.
 * initialise() must run after setContentView, since it looks up views in the inflated layout.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

public class v_pay_account extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		// Shows the terms dialog until the user has agreed once
		terms();
	}
	private void terms() {
		// Only the marker file's existence decides whether the dialog is shown; its contents are
		// never read here.
		File file = new File(getFilesDir(), "terms");
		if (file.exists()) {
			initialise();
		} else{
	          // The text is one plain string broken by \n characters, with a blank line between
	          // sections; headings are set apart only by capitals, not by styling.
	          StringBuffer termsString = new StringBuffer();
	          termsString.append("INTRODUCTION")
	          .append("\n")
	          .append("V-PAY is a payment system introduced by ACME to ensure it's products/subscriptions are paid and activated via bank transfer.")
	          .append("\n")
	          .append("It is borne out of the need to create easy and robust way of making payment without unnecessary payment decline when using credit card.")
	          .append("\n")
	          .append("\n")
	          .append("MODE OF OPERATION")
	          .append("\n")
	          .append("V-PAY is used to register and activate a specified product/subscription to ACME Server while/after payment comfirmation via bank transfer or deposit.")
	          .append("\n")
	          .append("It does so with the following steps;")
	          .append("\n")
	          .append("It collects payment information which includes your")
	          .append("\n")
	          .append("BANK ACCOUNT NAME")
	          .append("\n")
	          .append("PHONE NUMBER")
	          .append("\n")
	          .append("STRONG PASSWORD")
	          .append("\n")
	          .append("SUBSCRIPTION/PRODUCT PACKAGE")
	          .append("\n")
	          .append("\n")
	          .append("Once you click the 'sent button', It prepares this information to ACME OFFICIAL whatsApp handle.")
	          .append("\n")
	          .append("We will comfirm your details before updating it in our server.")
	          .append("\n")
	          .append("If paradventure your bank has credited us then your account will not only be updated but be activated.")
	          .append("\n")
	          .append("\n")
	          .append("PAYMENT COMFIRMATION")
	          .append("\n")
	          .append("We comfirm your payment in two steps;")
	          .append("\n")
	          .append("1. We comfirm that the account below has been credited by your bank")
	          .append("\n")
	          .append("\n")
	          .append("Account Name: JANE DOE")
	          .append("\n")
	          .append("Account Number: 0000000000")
	          .append("\n")
	          .append("Bank Name: FIRST BANK")
	          .append("\n")
	          .append("Country: NIGERIA")
	          .append("\n")
	          .append("\n")
	          .append("2. We will then verify the identity of the payer via screenshot/picture of payment proof afterwhich your package will be activated or not.")
	          .append("\n")
	          .append("Once you made the payment send the screenshot/picture of your sms debit alert or mobile app payment receipt or bank teller for payment verification and activation.")
	          .append("\n")
	          .append("Please make sure that at least the bank account name is shown as it is used to verify that payment is made by you.")
	          .append("\n")
	          .append("\n")
	          .append("NOTE")
	          .append("\n")
	          .append("★ Know that your account and payment info can be updated but will not be activated unless we comfirm your payment.")
	          .append("\n")
	          .append("★ Payment credited to the stated account is non refundable. Please ensure you verify your payment information sent to us before making payment.")
	          .append("\n")
	          .append("★ Payment is not automated so it can take minimum of 5 mins and maximum of 24 hours to update your package, comfirm payment and activate package.")
	          .append("\n")
	          .append("★ Payment will not be comfirmed until money is credited to the above account.")
	          .append("\n")
	          .append("★ This means if you have been debited by your bank without crediting the above accounts, your payment will be flagged as pending and not confirmed.")
	          .append("\n")
	          .append("★ Once you've made payment, we will immediately connect with you for activation process. You can call or send us a whatsApp meessage ( +2340000000000 ).")
	          .append("\n")
	          .append("\n")
	          .append("AGREEMENT")
	          .append("\n")
	          .append("You agree that;")
	          .append("\n")
	          .append("★ you are fully aware with the information stated above and to act accordingly.")
	          .append("\n")
	          .append("★ V-PAY dissociates itself from any payment issue that is not credited to the stated account.")
	          .append("\n")
	          .append("★ you are responsible for any information provided by you that may be difficult in payment verification.")
	          .append("\n")
	          .append("★ V-PAY in it's capacity acts or not act in addressing payment verification proof and information provided, if not done as specified above.")
	          .append("\n")
	          .append("★ V-PAY is not liable to any issue that is not reviewed above or gone contrarly to this terms and condition.");
	          String terms = termsString.toString();


			// setCancelable(false) stops the back key and outside taps from closing the dialog, so
			// the user must choose a button; until then initialise() does not run and neither view
			// has a click handler.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("TERMS AND CONDITIONS").setMessage(terms)
					.setCancelable(false)
					.setPositiveButton("Agree",
							new AgreeListener(file))
					.setNegativeButton("Disagree",
							new DisagreeListener());
			// show() returns at once, so onCreate completes while the dialog waits for a choice.
			builder.create().show();
		}

	}

	/**
	 * Gives the layout and the button the same navigation. If either id is missing from the
	 * inflated layout, findViewById returns null and setOnClickListener throws; the message is
	 * then shown in a toast, and a failure at the layout step leaves the button unwired as well.
	 */
	private void initialise() {
try{
		final LinearLayout payment = (LinearLayout) findViewById(R.id.video_player_centralize_view);
		payment.setOnClickListener(new PaymentLayoutClickListener());
		final Button send = (Button) findViewById(R.id.recorder_exceed_limit_button);
		send.setOnClickListener(new PaymentButtonClickListener());

}catch(Exception exp){
Toast.makeText(this, exp.getMessage(), Toast.LENGTH_LONG).show();
}

	}

	/**
	 * Keeps the File chosen by terms(), so the marker is written to the same path that later
	 * launches check.
	 */
	class AgreeListener implements DialogInterface.OnClickListener {
		private final v_pay_account owner = v_pay_account.this;

		private final File file;

		AgreeListener(File file) {
			this.file = file;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The marker is written before initialise(), so later creations of this activity skip
			// the dialog, provided this call actually creates the file.
			new object().WriteFile(this.file, "term");
			owner.initialise();
		}
	}

	class DisagreeListener implements DialogInterface.OnClickListener {
		private final v_pay_account owner = v_pay_account.this;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the screen without writing the marker, so the dialog appears again the next
			// time the activity starts.
			owner.finish();
		}
	}

	/**
	 * Resolves the target activity by its class name at click time; this listener and
	 * PaymentLayoutClickListener are identical, so changing the destination means editing both.
	 */
	class PaymentButtonClickListener implements View.OnClickListener {
		private final v_pay_account owner = v_pay_account.this;

		@Override
		public void onClick(View v) {
			 final Intent intent;
			try {
				intent = new Intent(this.owner,
						Class.forName("pelraro.survey.ntm_utm.v_pay_payment_input"));
				this.owner.startActivity(intent);
			} catch (ClassNotFoundException exp) {
			String msg=exp.getMessage();
			// A missing class is rethrown as an unchecked Error that nothing here catches, so the
			// click ends the app instead of showing a message.
			throw new NoClassDefFoundError(msg);

			}
	
		}
	}
	/**
	 * Gives a tap anywhere on the layout the same effect as the send button.
	 */
	class PaymentLayoutClickListener implements View.OnClickListener {
		private final v_pay_account owner = v_pay_account.this;

		@Override
		public void onClick(View v) {
			final Intent intent;
			try {
				intent = new Intent(this.owner,
						Class.forName("pelraro.survey.ntm_utm.v_pay_payment_input"));
				this.owner.startActivity(intent);
			} catch (ClassNotFoundException exp) {
			String msg=exp.getMessage();
			throw new NoClassDefFoundError(msg);

			}
		}
	}

}
