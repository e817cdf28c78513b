package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The World converter. Each test starts it behind the gate (unpaid) and answers the billing check
 * with result 21, as BillingUtil.billing does. The layout puts latitude in R.id.lon and longitude
 * in R.id.lat, the x/y order the conversion code reads them in.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleConvertWorldTest {

    private MultipleConvertWorld world;

    @After
    public void unpaid() {
        Const.subscribe = false;
    }

    @Test
    public void convertsUtmLinesEachInItsOwnZoneIntoWgsAndTheDatum() throws Exception {
        start();
        assertEquals("277745.786\n291156.897", text(R.id.utm_easting)); // the first start's sample file
        set(R.id.utm_easting, "500000\n500000");
        set(R.id.utm_northing, "0\n1000000");
        set(R.id.utm_zone, "31N\n10N");
        convert();
        assertEquals("3.00000000\n-123.00000000", text(R.id.lat));
        assertEquals(9.0466, Double.parseDouble(text(R.id.lon).split("\n")[1]), 1e-3);
        assertEquals(2, text(R.id.ntm_easting).split("\n").length);
        assertEquals(2, text(R.id.ntm_northing).split("\n").length);
    }

    @Test
    public void wgsInputGetsTheZoneOfEachPointOnceSubscribed() throws Exception {
        start();
        Const.subscribe = true;
        field(R.id.lat).requestFocus();
        assertEquals("Input", text(R.id.output1));
        set(R.id.lon, "9.0\n-33.9");
        set(R.id.lat, "7.5\n18.4");
        convert();
        assertEquals("32N\n34S", text(R.id.utm_zone));
        assertEquals(2, text(R.id.utm_easting).split("\n").length);
    }

    @Test
    public void focusChoosesTheInputGroupAndStaysOnTheFieldTapped() throws Exception {
        start();
        field(R.id.ntm_northing).requestFocus();
        assertTrue(field(R.id.ntm_northing).hasFocus());
        assertEquals("Input", text(R.id.output));
        assertEquals("Output", text(R.id.input));
        field(R.id.ntm_easting).requestFocus();
        assertTrue(field(R.id.ntm_easting).hasFocus());
        field(R.id.utm_zone).requestFocus();
        assertTrue(field(R.id.utm_zone).hasFocus());
        assertEquals("Input", text(R.id.input));
        assertEquals("Output", text(R.id.output));
    }

    @Test
    public void dmsAndDecimalBothWaysKeepTheSign() throws Exception {
        start();
        set(R.id.lon, "-7.5");
        set(R.id.lat, "10.51");
        click(R.id.deg_min_sec);
        waitFor(() -> text(R.id.deg_min_sec).equals("DEC"));
        assertEquals("-007,-30,00.000", text(R.id.lon));
        assertEquals("010,30,36.000", text(R.id.lat));
        set(R.id.lon, "-7,30,0");
        click(R.id.deg_min_sec);
        waitFor(() -> text(R.id.deg_min_sec).equals("D.M.S"));
        assertEquals("-7.50000000", text(R.id.lon));
        assertEquals("10.51000000", text(R.id.lat));
    }

    @Test
    public void moreThanTwoLinesUnpaidShowTheUpgradeDialog() throws Exception {
        start();
        set(R.id.utm_easting, "500000\n500000\n500000");
        set(R.id.utm_northing, "0\n0\n0");
        set(R.id.utm_zone, "31N\n31N\n31N");
        click(R.id.transform);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = upgrade.findViewById(R.id.tv_upgrade);
        assertTrue(message.getText().toString().startsWith("Oops!! Coordinate transformation for more than two"));
        assertEquals("", text(R.id.ntm_easting));
        upgrade.findViewById(R.id.bt_sub).performClick();
        Intent plans = shadowOf(world).getNextStartedActivityForResult().intent;
        assertEquals("list_sub", plans.getStringExtra("billing"));
    }

    @Test
    public void aLightThemeFileOpensTheLightScreen() throws Exception {
        File theme = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Theme.txt");
        new object().WriteFile(theme, "light");
        start();
        assertEquals(R.style.AppTheme1, (int) shadowOf(world).callGetThemeResId());
        assertEquals(View.VISIBLE, world.findViewById(R.id.utm_easting).getVisibility());
    }

    /** Starts the screen with storage permission; the billing check returns 21 and the recent file loads. */
    private void start() throws Exception {
        Const.subscribe = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        world = Robolectric.buildActivity(MultipleConvertWorld.class).setup().get();
        Intent check = shadowOf(world).getNextStartedActivityForResult().intent;
        assertEquals("pelraro.survey.ntm_utm.BillingUtil.billing", check.getComponent().getClassName());
        assertEquals("check_sub", check.getStringExtra("billing"));
        shadowOf(world).receiveResult(check, 21, new Intent());
        waitFor(() -> world.findViewById(R.id.p).getVisibility() == View.GONE);
    }

    private void convert() throws Exception {
        click(R.id.transform);
        waitFor(() -> world.findViewById(R.id.prg).getVisibility() == View.GONE);
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        world.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return world.findViewById(id);
    }

    private void set(int id, String value) {
        field(id).setText(value);
    }

    private String text(int id) {
        return ((TextView) world.findViewById(id)).getText().toString();
    }
}
