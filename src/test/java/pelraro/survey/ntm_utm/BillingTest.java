/*
 * Robolectric tests of the billing activity, reached the way the app reaches it. start() has a
 * bare host activity call object.checkSub, takes the intent started for a result, launches billing
 * with it and idles the main looper so billing's setup callbacks run. Tests fill the static
 * BillingClient.testPurchases list. After each test, reset clears that list and turns
 * Const.subscribe off, so no test's purchases or subscription leak into the next.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pelraro.survey.ntm_utm.BillingUtil.billing;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @After
    public void reset() {
        BillingClient.testPurchases.clear();
        Const.subscribe = false;
    }

    /** Starts billing as object.checkSub does, from a host activity, and lets setup finish. */
    private billing start(String cmd) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new object(host).checkSub(host, cmd);
        // checkSub must start its target for a result and carry the command in the "billing"
        // extra.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(cmd, started.getStringExtra("billing"));
        billing b = Robolectric.buildActivity(billing.class, started).setup().get();
        // Idling runs the posted setup work, so the result or dialog exists before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }

    private static String dialogText() {
        // Reads the R.id.tv text of the newest dialog, so it relies on the status dialog being the
        // last one shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void checkSubReturns21AndStaysUnpaid() {
        billing b = start("check_sub");
        // With no purchases, check_sub finishes at once with result code 21 and grants nothing.
        assertTrue(b.isFinishing());
        assertEquals(21, shadowOf(b).getResultCode());
        assertFalse(Const.subscribe);
    }

    @Test
    public void statusShowsInactive() {
        start("SUB");
        assertTrue(dialogText().startsWith("Subscription: Inactive"));
    }

    @Test
    public void purchaseWithoutValidSignatureShowsButDoesNotUnlock() throws Exception {
        // The test expects this signature to fail verification, so the order shows in the dialog
        // while Const.subscribe stays false.
        BillingClient.testPurchases.add(new Purchase(
                "{\"orderId\":\"GPA.1\",\"purchaseState\":0,\"purchaseTime\":0,\"acknowledged\":true}", "c2ln"));
        start("SUB");
        assertTrue(dialogText().contains("Subscription: PURCHASED\n\nOrder ID: GPA.1"));
        assertFalse(Const.subscribe);
    }

    @Test
    public void listSubShowsPackagesNormalListAndEarningNotice() throws Exception {
        billing b = start("list_sub");
        b.findViewById(R.id.normal_package).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        View prg = list.findViewById(R.id.prg);
        // Polls up to 60 times at 50 ms, about 3 seconds, and idles the looper each time so the
        // list's loading can hide the progress view.
        for (int i = 0; i < 60 && prg.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, prg.getVisibility());
        // Once loading stops, the normal package list has no rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.rv)).getCount());

        // The earning package only shows a notice dialog.
        b.findViewById(R.id.earning_package).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("This package is undergoing development"));
    }

    @Test
    public void upgradeSubscribeOpensPlanPicker() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The subscribe button of the upgrade prompt opens billing in list_sub mode for a result.
        new object(host).sub_dialog("Premium");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sub).performClick();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(billing.class.getName(), started.getComponent().getClassName());
        assertEquals("list_sub", started.getStringExtra("billing"));
    }
}
