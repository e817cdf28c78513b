/*
 * Registration screen that collects a phone number, password, bank account name and bank, and
 * checks the first two against records fetched from a server before the user can send the details
 * on. The check button starts VerifyThread, which downloads the page, extracts the records section
 * and runs verify on each record. The result goes back through handler as a message with what set
 * to 1. MessageHandlerCallback then marks a taken field, or, when nothing matched, opens a summary
 * dialog whose buttons hand the details to WhatsApp or an email app. The progress dialog field is
 * shared between the click that shows it and the handler callback that dismisses it.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Register extends AppCompatActivity
{
    /**
     * Created by getDataFromWeb, then dismissed and set back to null by the handler callback; null
     * means no check is in progress.
     */
    private ProgressDialog progressDialog;
	private EditText password, phone, bankacc, bank;
	/**
	 * True while the password field shows plain text; PasswordVisibilityListener flips it on each
	 * tap.
	 */
	private boolean text=false;
	/**
	 * Built in the constructor, so it runs on the thread that creates the activity, which lets
	 * VerifyThread hand results back to the UI.
	 */
	private Handler handler;
    
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
		
		try
		{
			super.onCreate(savedInstanceState);
			// Keeps the keyboard hidden when the screen opens, until the user taps a field.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setContentView(R.layout.recent_row_view_light);
			TextInputLayout phoneLabel, passwordLabel;
			// These label views wrap the phone and password edit fields; their hints are set in
			// code below.
			phoneLabel = (TextInputLayout)findViewById(R.id.etname);
			passwordLabel = (TextInputLayout)findViewById(R.id.etplace);
			phone = (EditText)findViewById(R.id.etname_edit);
			password = (EditText)findViewById(R.id.etplace_edit);
			bankacc = (EditText)findViewById(R.id.rlydestination);
			bank = (EditText)findViewById(R.id.time_txt);
			
			phoneLabel.setHint("WhatsApp number e.g +2340000000000");
			passwordLabel.setHint("Strong Password");

			((Button)findViewById(R.id.driverOnlineBtn)).setOnClickListener(new CheckServerClickListener());
			((TextView)findViewById(R.id.visibility)).setOnClickListener(new PasswordVisibilityListener());
			((TextView)findViewById(R.id.register)).setOnClickListener(new TermsClickListener());
			((TextView)findViewById(R.id.terms)).setOnClickListener(new LoginClickListener());
		}
		catch (Exception e)
		{
			// Any exception while inflating or wiring the views is shown as a toast and the
			// activity stays open.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}

	}
	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}

	/**
	 * Posts response under the key RECEIVE with what set to timeType; sendMessage queues it, so
	 * VerifyThread can call this and the message is handled on the handler's thread.
	 */
	private void RECEIVE(Handler handler, int timeType, String response)
	{
		Message msg = handler.obtainMessage(timeType);
		Bundle bundle = new Bundle();
		bundle.putString("RECEIVE",response);
		msg.setData(bundle);
		handler.sendMessage(msg);
		}

	private String concatenatePassword(String p)
	{
		String r="";
		for(int i=0; i < p.length(); i++)
		{
			r="".concat(r) + "*";
			}
		return r;
		}

	private void registered()
	{
		// Summary dialog, opened only when the server check found no matching number or password;
		// every field except the password is shown upper-cased.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("REGISTRATION")
			.setMessage(

			new StringBuffer()
			.append(new StringBuffer().append("Your account;").append("\n").toString())
			.append("\n")
			.append("WhatsApp No: ").append(phone.getText().toString().trim().toUpperCase())
			.append("\n")
			.append("Password: ").append(password.getText().toString().trim())
			.append("\n")
			.append("Bank account name: ").append(bankacc.getText().toString().trim().toUpperCase())
			.append("\n")
			.append("Bank: ").append(bank.getText().toString().trim().toUpperCase())
			.append("\n")
			.append("\n")
			.append("is approved for registration. You will be directed to a selected medium for registration. Note that this detail shouldn't be modified in the selected wall as it has been verified from the server.")
			.append("\n")
			.append("If you feel one or more details are wrong, please register it again else click on any button to proceed.")
			.toString()
			)

			.setCancelable(true)
			.setPositiveButton("WhatsApp", new WhatsAppDialogListener())
			.setNegativeButton("Email", new EmailDialogListener())
			;
			AlertDialog alert = builder.create();
		alert.show();

		}


    @SuppressWarnings("deprecation")
	protected void sendEmail(String message)
	{
		// Fixed recipient; EXTRA_EMAIL and EXTRA_CC both take String arrays.
		String[] TO = {"registration@mail.example"};
	    String[] CC = {""};
	    // ACTION_SENDTO with a bare mailto URI limits the choice to apps that handle email.
	    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
	    emailIntent.setData(Uri.parse("mailto:"));
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
	    emailIntent.putExtra(android.content.Intent.EXTRA_CC, CC);
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "V-PAY REGISTRATION");
	    emailIntent.putExtra(Intent.EXTRA_TEXT, message);

	    try
		{
			// resolveActivity returns null when no app can take the intent; in that case nothing
			// is started and the user gets no feedback.
			if(emailIntent.resolveActivity(Register.this.getPackageManager()) != null)
			{
				startActivity(emailIntent);
				}
		}
		catch (ActivityNotFoundException ex)
		{
		}
	}

	private void whatsApp(String txt)
	{
        try
		{
			// Opens the WhatsApp send link for a fixed number with txt as the prefilled message;
			// ACTION_VIEW lets the WhatsApp app or a browser handle it.
			Intent sendApp=new Intent(Intent.ACTION_VIEW);
			String s;
			s = "http://api.whatsapp.com/send?phone=" + "2340000000001" + "&text=" + txt;
			sendApp.setData(Uri.parse(s));
			startActivity(sendApp);
		}
		catch (Exception e)
		{
			// Failures, such as no app being able to open the link, are only printed.
			e.printStackTrace();
		}
	}

    public void getDataFromWeb(String jsonUrl)
    {
		// Must run on the UI thread; the dialog stays up until the handler receives a message, and
		// it also stays up if VerifyThread ends without sending one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Checking server...");
		progressDialog.show();
		new VerifyThread(jsonUrl).start();
	}


	// Returns "number" or "password" when that entered value is already on the server, else "".
	private String verify(String content)
	{
		// A record is read as at least two lines: line one holds the number and line two the
		// password, each with an optional label and colon in front.
		String[] lines = content.trim().split("\n");
		String numberLine = lines[0];
		String passLine = lines[1];

		// Takes the text after the first colon, trimmed, so 'Phone: 12345' gives '12345'; a line
		// without a colon is used whole, without trimming.
		String number = numberLine.contains(":") ? numberLine.substring(numberLine.indexOf(":") + 1).trim(): numberLine;

		String pass = passLine.contains(":") ? passLine.substring(passLine.indexOf(":") + 1).trim(): passLine;

		// The number is checked first, so a record matching both fields yields 'number'; both
		// comparisons are exact and case-sensitive against the trimmed field text.
		if (number.equals(phone.getText().toString().trim()))
		{
			return "number";
			}
		else if (pass.equals(password.getText().toString().trim()))
		{
			return "password";
			}
		else
		{
			return "";
			}
		}

	private void terms()
	{
		// Fixed terms text built by one append chain; it is only displayed, never parsed.
		String sb = new StringBuffer()
			.append(new StringBuffer().append(new StringBuffer().append("INTRODUCTION").append("\n").toString()).append("V-PAY is a payment system introduced by ACME to ensure it's products/subscriptions are paid and activated via bank transfer.").toString())
			.append("\n")
			.append("It is borne out of the need to create easy and robust way of making payment without unnecessary payment decline when using credit card.")
			.append("\n")
			.append("\n")
			.append("MODE OF OPERATION")
			.append("\n")
			.append("★ Registration/Login")
			.append("\n")
			.append("V-PAY registers a user to ACME server thereby creating a V-PAY account using your phone number, your bank account name, your bank name and a strong password ")
			.append("or login a user using existing V-PAY account.")
			.append("\n")
			.append("\n")
			.append("★ Purchase detail verification and update")
			.append("\n")
			.append("The following information is important in making and comfirming payment.")
			.append("\n")
			.append("\n")
			.append("YOUR BANK ACCOUNT NAME")
			.append("\n")
			.append("YOUR BANK NAME")
			.append("\n")
			.append("YOUR SUBSCRIPTION/PRODUCT PACKAGE")
			.append("\n")
			.append("YOUR PHONE NUMBER")
			.append("\n")
			.append("YOUR PASSWORD")
			.append("\n")
			.append("\n")
			.append("You will prepare these information to either ACME OFFICIAL whatsApp handle, email or send via SMS afterwhich")
			.append("\n")
			.append("We comfirm your details before updating it in our server.")
			.append("\n")
			.append("★ Payment")
			.append("\n")
			.append("Payment is done within app since it is via bank transfer.")
			.append("\n")
			.append("You will pay in to the account below")
			.append("\n")
			.append("\n")
			.append("Account Name: JOHN DOE")
			.append("\n")
			.append("Account Number: 0000000000")
			.append("\n")
			.append("Bank Name: FIRST BANK")
			.append("\n")
			.append("Country: NIGERIA")
			.append("\n")
			.append("Phone no: +2340000000000")
			.append("\n")
			.append("\n")
			.append("★ Payment comfirmation")
			.append("\n")
			.append("We comfirm your payment in two steps;")
			.append("\n")
			.append("1. We comfirm that the stated account above (Account for payment) has been credited by your bank.")
			.append("\n")
			.append("2. We will then verify the identity of the payer via screenshot/picture of payment proof sent by you to our whatsApp handle or any of our social media handle.")
			.append("\n")
			.append("After successful comfirmation, your package will be activated.")
			.append("\n")
			.append("\n")
			.append("NOTE")
			.append("\n")
			.append("★Your bank account name and bank name sent to us must be the same with the bank account and bank used for payment.")
			.append("\n")
			.append("★ Know that your account and payment info can be updated but your package will not be activated unless we comfirm your payment.")
			.append("\n")
			.append("★ Payment credited to the stated account is non refundable. Please ensure you have gotten a V-PAY account and it correctly tallies with your payment information.")
			.append("\n")
			.append("★ Payment is not automated so it can take minimum of 5 mins and maximum of 48 hours to activate your package.")
			.append("\n")
			.append("★ Payment will not be comfirmed until money is credited to the above account. This means if you have been debited by your bank without your bank crediting the above account, your payment will be flagged as pending or not active.")
			.append("\n")
			.append("★ Once you have made payment, we will immediately connect with you for activation process. You can still call or send us a whatsApp meessage ( +2340000000001 ).")
			.append("\n")
			.append("\n")
			.append("AGREEMENT")
			.append("\n")
			.append("You agree that;")
			.append("\n")
			.append("★ you are fully aware with the information stated above and agree to act accordingly.")
			.append("\n")
			.append("★ V-PAY dissociates itself from any payment issue that is not credited to the stated account.")
			.append("\n")
			.append("★ you are responsible for any information provided by you for payment verification.")
			.append("\n")
			.append("★ V-PAY is not liable to any issue that is not reviewed above or gone contrarly to the terms and conditions.")
			.append("\n")
			.append("★ V-PAY currently prohibits middle man, agent or third-party interference in payment comfirmation, update and activation.")
			.append("\n")
			.toString();


		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Not cancelable, so the back key and outside taps do not close it; only the Ok button
		// dismisses it.
		builder
			.setTitle("TERMS AND CONDITIONS")
			.setMessage(sb)
			.setCancelable(false)
			.setPositiveButton("Ok", new TermsOkListener())
			;
			AlertDialog alert = builder.create();
		alert.show();

		}


	/**
	 * The handler is set here rather than in onCreate, so it already exists before any click can
	 * start VerifyThread.
	 */
	public Register()
	{
		super();
		MessageHandlerCallback callback = new MessageHandlerCallback();
		handler = new Handler(callback);
		}

    
    class CheckServerClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			// The URL comes from the vpay.url system property when that is set, otherwise from a
			// fixed default.
			getDataFromWeb(System.getProperty("vpay.url", "https://vpay-server.example"));
			}
		}

	class WhatsAppDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// The message is a heading line followed by number, password, account name and bank
			// joined by commas; the number and password are sent untrimmed.
			whatsApp(new StringBuffer()
					  .append(new StringBuffer().append(new StringBuffer().append("*V-PAY REGISTRATION*").append("\n").toString()).append(phone.getText().toString()).toString())
					  .append(",")
					  .append(password.getText().toString())
					  .append(",")
					  .append(bankacc.getText().toString().trim())
					  .append(",")
					  .append(bank.getText().toString().trim())
					  .toString());
			}
		}

	class TermsOkListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
		}

    class EmailDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// Same comma-joined order as the WhatsApp message, but without the heading line.
			sendEmail(new StringBuffer()
					  .append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(phone.getText().toString()).append(",").toString()).append(password.getText().toString()).toString()).append(",").toString())
					  .append(bankacc.getText().toString().trim())
					  .append(",")
					  .append(bank.getText().toString().trim())
					  .toString());
		}
		}

	// Downloads the server page and checks the entered details against the registered records in it.
	class VerifyThread extends Thread
    {
		/**
		 * Address that run fetches; set once in the constructor.
		 */
		private final String jsonUrl;

		@Override
        public void run()
        {
            try
			{
                final DefaultHttpClient httpClient=new DefaultHttpClient();
                final HttpGet httpGet=new HttpGet(jsonUrl);
                try
				{
                    // Blocking network call, which is why it runs on this thread and not on the UI
                    // thread.
                    final HttpResponse response=httpClient.execute(httpGet);
                    final InputStream in=response.getEntity().getContent();
                    final BufferedReader reader=new BufferedReader(new InputStreamReader(in));
                    final StringBuilder responseHTML=new StringBuilder();
                    // Reads the whole body line by line, adding back the newline after each line
                    // because readLine strips it.
                    for (String line=reader.readLine(); line !=null; line=reader.readLine())
                    {
                        responseHTML.append(new StringBuffer().append(line).append("\n").toString());
                    }
                    // fromHtml turns the page into its displayed text, dropping tags and decoding
                    // entities, before the markers are searched for.
                    String webResp=Html.fromHtml(responseHTML.toString()).toString();
                    // If the section marker is absent, nothing is posted to the handler.
                    if (webResp.contains("VOTACPROJPAYSECTION"))
                    {
                        String s=webResp;
                        String[] frags=s.split("VOTACPROJPAYSECTION");
						String verify = "";
                        // The text after the first section marker, up to a second one if present,
                        // holds the records.
                        String server=frags[1];
                        // Records are separated by this marker
                        if (server.contains("VLONNDENDIVINZXYZRTVLONN"))
                        {
                            String[] data = server.split("VLONNDENDIVINZXYZRTVLONN");
                            // Checks records in order and stops at the first one whose number or
                            // password matches; chunks without a line break are skipped because
                            // verify reads two lines.
                            for(int i=0; i < data.length;i++)
							{
                                String info=data[i];
								if (info.contains("\n"))
								{
                                    verify = verify(info);
									if (!verify.equals(""))
									{
                                        break;
                                        }
                                    }
                                }

                            // Sends the match word, or an empty string when no record matched, as
                            // a what-1 message.
                            RECEIVE(handler, 1, new StringBuffer().append(new StringBuffer().append("").append(verify).toString()).toString());
                        }
                        else
                        {
                            // With no separator present, the whole section is treated as a single
                            // record.
                            verify = server.contains("\n") ? verify(server): "";
                            RECEIVE(handler, 1, new StringBuffer().append(new StringBuffer().append("").append(verify).toString()).toString());
                        }

                    }

                }
                catch (Exception mee)
                {
					// Any exception from the request, the reading or the parsing is printed, and
					// no result is posted.
					mee.printStackTrace();

                }
            }
            catch (Exception mee)
            {
				// Catches failures while building the client or the request, such as an invalid
				// URL.
				mee.printStackTrace();

            }
        }

		VerifyThread(String jsonUrl)
		{
			this.jsonUrl=jsonUrl;
		}
 
	}
	class MessageHandlerCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Each case first dismisses the progress dialog if one is showing, so it does not
			// outlive the check.
			switch (msg.what)
			{
				case 2:
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						showToast(msg.getData().getString("RECEIVE"));
						break;
					}
				case 1:
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						// The response is 'number', 'password' or empty, as returned by verify.
						String response = msg.getData().getString("RECEIVE");
						// At most one of these branches matches, since verify returns a single
						// word or nothing.
						if (response.startsWith("password"))
						{
							password.setError("exists");
							showToast("password has been registered by another user.");
							}
						if (response.startsWith("number"))
						{
							phone.setError("exists");
							showToast("WhatsApp number has been registered by another user.");
							}
						if (response.equals(""))
						{
							// Neither value is taken yet, so registration may proceed
							registered(); 
						}


						break;
					}
				case 3:
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						break;
					}
				}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// further here.
			return false;
		}
	}
	class TermsClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			terms();
		}
	}
    
    class LoginClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			try
			{
				// Looks up the Login activity by name at run time; finish closes this screen so
				// the back key does not return to it.
				Intent i = new Intent(Register.this, Class.forName("pelraro.survey.ntm_utm.Login"));
				startActivity(i);
				finish();
			}
			catch (ClassNotFoundException e)
			{
				// A missing Login class is rethrown as an Error, which crashes the app instead of
				// being ignored.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
	}
    
    class PasswordVisibilityListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			// Switches between masked and plain text according to the current state.
			if (text)
			{
				text = false;
				password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// The cursor is placed back at the end of the text after the input type changes.
				password.setSelection(password.getText().length());
				showToast("password input set");
			}
			else
			{
				text = true;
				showToast("text input set");
				password.setInputType(InputType.TYPE_CLASS_TEXT);
				password.setSelection(password.getText().length());
			}
		}
		}

	class DismissDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}
}
