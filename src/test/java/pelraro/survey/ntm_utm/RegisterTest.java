/*
 * Drives the Register screen against the local server, which serves a file of taken numbers and
 * passwords at the address in the vpay.url property. check() builds a new screen, fills its four
 * fields, taps submit and waits while a progress dialog is showing. Tests then read the resulting
 * toast, field error or summary dialog: a free pair leads to a summary and then a WhatsApp link,
 * while a taken number or password is refused.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Records are blocks of number and password lines separated by a blank line; these two
        // pairs are what the server reports as taken.
        File data = File.createTempFile("vpay", ".txt");
        Files.write(data.toPath(), ("number: +2348011111111\npassword: Taken1\n\n"
                + "number: +2348022222222\npassword: Taken2\n").getBytes());
        server = FeedServer.start(0, data);
        System.setProperty("vpay.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/vpay");
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("vpay.url");
    }

    private Register check(String number, String password) throws Exception {
        // Resetting first makes the latest dialog afterwards belong to this check, not an earlier
        // one.
        ShadowDialog.reset();
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) r.findViewById(R.id.etname_edit)).setText(number);
        ((EditText) r.findViewById(R.id.etplace_edit)).setText(password);
        ((EditText) r.findViewById(R.id.rlydestination)).setText("Ada Obi");
        ((EditText) r.findViewById(R.id.time_txt)).setText("First Bank");
        r.findViewById(R.id.driverOnlineBtn).performClick();
        // Polls up to 100 times, 50 ms apart, while the latest dialog is a showing progress
        // dialog. It returns once that dialog closes, or at once if no progress dialog appeared.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return r;
    }

    @Test
    public void freePairGivesSummaryThenWhatsApp() throws Exception {
        Register r = check("+2348033333333", "Taken3");
        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) summary.findViewById(android.R.id.message)).getText().toString()
                .contains("WhatsApp No: +2348033333333"));
        summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the summary opens a WhatsApp send link.
        assertTrue(shadowOf(r).getNextStartedActivity().getDataString().startsWith("http://api.whatsapp.com/send?phone="));
    }

    @Test
    public void takenNumberOrPasswordIsRefused() throws Exception {
        Register r = check("+2348022222222", "Fresh");
        assertEquals("WhatsApp number has been registered by another user.", ShadowToast.getTextOfLatestToast());
        // A taken number also marks its field with the error text exists.
        assertEquals("exists", ((EditText) r.findViewById(R.id.etname_edit)).getError());
        r = check("+2348044444444", "Taken1");
        assertEquals("password has been registered by another user.", ShadowToast.getTextOfLatestToast());
        // A refused password leads to no summary dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
