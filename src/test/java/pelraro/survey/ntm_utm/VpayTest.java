/*
 * Robolectric tests of the sign-in and V-PAY screens. They check Login's hints and its link to
 * Register, and the terms dialog of v_pay_account, which is shown once and remembered by a file
 * named terms in the files directory. They also check the payment input screen's single plan, help
 * dialog and Telegram link, and that refusing the terms closes the account screen. Each test
 * builds activities with setup() and idles the main looper after a dialog click before checking
 * its effect.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VpayTest {

    @Test
    public void loginShowsHintsAndLinkOpensRegister() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("Username", ((TextInputLayout) login.findViewById(R.id.login_username_label)).getHint());
        assertEquals("Password", ((TextInputLayout) login.findViewById(R.id.login_password_label)).getHint());
        // The view with id textView acts as the link: clicking it must start Register and finish
        // Login.
        login.findViewById(R.id.textView).performClick();
        assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void termsOnceThenPaymentInput() {
        v_pay_account account = Robolectric.buildActivity(v_pay_account.class).setup().get();
        // Robolectric gives each test a fresh files directory, so this is a first run and the
        // terms dialog is the latest one shown.
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing writes the terms file, and the second account screen below relies on it to skip
        // the dialog.
        assertTrue(new File(account.getFilesDir(), "terms").exists());
        account.findViewById(R.id.recorder_exceed_limit_button).performClick();
        Intent pay = shadowOf(account).getNextStartedActivity();
        assertEquals(v_pay_payment_input.class.getName(), pay.getComponent().getClassName());

        // reset() clears the recorded dialogs, so the null check below proves the second screen
        // showed none.
        ShadowDialog.reset();
        v_pay_account again = Robolectric.buildActivity(v_pay_account.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // This second button also starts an activity; only the presence of some started intent is
        // checked.
        again.findViewById(R.id.video_player_centralize_view).performClick();
        assertNotNull(shadowOf(again).getNextStartedActivity());

        // The intent from the first screen is passed on, so the input screen receives whatever
        // v_pay_account put in it.
        v_pay_payment_input input = Robolectric.buildActivity(v_pay_payment_input.class, pay).setup().get();
        Spinner plans = input.findViewById(R.id.payment_type);
        assertEquals(1, plans.getCount());
        assertTrue(plans.getSelectedItem().toString().endsWith("\u20A6700"));
        assertTrue(((TextView) input.findViewById(R.id.payment_data)).getText().toString().contains("ACCOUNT NUMBER: 0000000000"));
        input.findViewById(R.id.learn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // android.R.id.message is the message view of the dialog shown by the learn_more click.
        TextView guide = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(guide.getText().toString().startsWith("The purchase flow is in three phases"));
        input.findViewById(R.id.tg).performClick();
        Intent tg = shadowOf(input).getNextStartedActivity();
        assertEquals("https://t.me/example_channel", tg.getDataString());
        // Setting the package restricts the intent to the Telegram app rather than any handler of
        // the link.
        assertEquals("org.telegram.messenger", tg.getPackage());
    }

    @Test
    public void disagreeClosesAndTermsComeBack() {
        v_pay_account account = Robolectric.buildActivity(v_pay_account.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.isFinishing());
        assertFalse(new File(account.getFilesDir(), "terms").exists());
    }
}
