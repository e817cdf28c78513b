/*
 * Covers the World converter: conversion in each direction, DMS switching, datum choice, opening
 * files and recent files, save and save-as, the menus and the unpaid limits. Every test goes
 * through start, which leaves the screen loaded behind the gate. The click, menu and convert
 * helpers idle the main looper, so the screen's posted work has run before anything is read.
 * Const.subscribe is a static flag that tests set to true to reach the paid paths.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The World converter. Each test starts it behind the gate (unpaid) and answers the billing check
 * with result 21, as BillingUtil.billing does. The layout puts latitude in R.id.lon and longitude
 * in R.id.lat, the x/y order the conversion code reads them in.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleConvertWorldTest {

    /**
     * The screen under test, replaced by each call to start.
     */
    private MultipleConvertWorld world;

    @After
    public void unpaid() {
        // The static flag outlives the test, and @After runs even when the test failed, so the
        // next test never inherits a subscription.
        Const.subscribe = false;
    }

    @Test
    public void convertsUtmLinesEachInItsOwnZoneIntoWgsAndTheDatum() throws Exception {
        start();
        assertEquals("277745.786\n291156.897", text(R.id.utm_easting)); // the first start's sample file
        set(R.id.utm_easting, "500000\n500000");
        set(R.id.utm_northing, "0\n1000000");
        set(R.id.utm_zone, "31N\n10N");
        // Each line is converted in its own zone. Easting 500000 sits on the central meridian: 6 ×
        // 31 − 183 = 3 for zone 31 and 6 × 10 − 183 = −123 for zone 10, and R.id.lat shows those
        // to 8 decimals. Northing 1000000 is about 9.0466 degrees of latitude.
        convert();
        assertEquals("3.00000000\n-123.00000000", text(R.id.lat));
        assertEquals(9.0466, Double.parseDouble(text(R.id.lon).split("\n")[1]), 1e-3);
        // Both lines also reach the datum output, one value per line.
        assertEquals(2, text(R.id.ntm_easting).split("\n").length);
        assertEquals(2, text(R.id.ntm_northing).split("\n").length);
    }

    @Test
    public void wgsInputGetsTheZoneOfEachPointOnceSubscribed() throws Exception {
        start();
        // Subscribed after start. Focusing a WGS field then labels that group as the input.
        Const.subscribe = true;
        field(R.id.lat).requestFocus();
        assertEquals("Input", text(R.id.output1));
        set(R.id.lon, "9.0\n-33.9");
        set(R.id.lat, "7.5\n18.4");
        // Latitudes 9.0 and −33.9 go into R.id.lon and longitudes 7.5 and 18.4 into R.id.lat. That
        // gives zone 32 (6 to 12 degrees) north and zone 34 (18 to 24 degrees) south.
        convert();
        assertEquals("32N\n34S", text(R.id.utm_zone));
        assertEquals(2, text(R.id.utm_easting).split("\n").length);
    }

    @Test
    public void focusChoosesTheInputGroupAndStaysOnTheFieldTapped() throws Exception {
        start();
        // Focusing a datum field labels its group Input and the UTM group Output. A second field
        // in the same group keeps the focus it was given, and focusing the zone swaps the labels
        // back.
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
        // The button names the format it switches to, so it reads DEC once the fields show DMS.
        // Degrees and minutes both carry the sign, and 10.51 gives 30 minutes and 0.6 × 60 = 36
        // seconds.
        click(R.id.deg_min_sec);
        waitFor(() -> text(R.id.deg_min_sec).equals("DEC"));
        assertEquals("-007,-30,00.000", text(R.id.lon));
        assertEquals("010,30,36.000", text(R.id.lat));
        set(R.id.lon, "-7,30,0");
        // Back in decimal, −7,30,0 becomes −7.5, and each value is printed with 8 decimals.
        click(R.id.deg_min_sec);
        waitFor(() -> text(R.id.deg_min_sec).equals("D.M.S"));
        assertEquals("-7.50000000", text(R.id.lon));
        assertEquals("10.51000000", text(R.id.lat));
        set(R.id.lon, "abc");
        // An unparseable value raises the switching error toast.
        click(R.id.deg_min_sec);
        waitFor(() -> "switching error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("D.M.S", text(R.id.deg_min_sec)); // a failed switch keeps the format
    }

    @Test
    public void datumIsChosenThroughDatumActivityAndKept() throws Exception {
        start();
        // The default datum is entry 326, shown as its label. The change button sends that index
        // to datum_activity, and result 16 with index 5 relabels the screen and stores 5 in
        // datumWORLD.txt.
        String[] datums = world.getResources().getStringArray(R.array.datumDetails);
        assertEquals(label(datums[326]), text(R.id.ntm));
        click(R.id.change);
        Intent choose = shadowOf(world).getNextStartedActivityForResult().intent;
        assertEquals(datum_activity.class.getName(), choose.getComponent().getClassName());
        assertEquals("326", choose.getStringExtra("datum intent"));
        shadowOf(world).receiveResult(choose, 16, new Intent().putExtra("datum intent", "5"));
        assertEquals(label(datums[5]), text(R.id.ntm));
        assertEquals("5", new object().ReadFile(new File(world.getFilesDir(), "datumWORLD.txt")));
        set(R.id.utm_easting, "500000");
        set(R.id.utm_northing, "1000000");
        set(R.id.utm_zone, "33N");
        convert();
        // Zone 33's central meridian is 15 degrees, so point 500000, 1000000 has longitude 15.0
        // and its latitude is read back from R.id.lon. Projecting those with the CRS code in part
        // 2 of entry 5 must give the screen's datum easting.
        String[] to = new datum_transformation().start(false, 15.0, Double.parseDouble(text(R.id.lon)),
                "EPSG:4326", datums[5].split("bc-ul-bc")[2].trim());
        assertEquals(to[0], text(R.id.ntm_easting));
    }

    @Test
    public void opensAFileOrARecentOneIntoItsGroupOnceSubscribed() throws Exception {
        start();
        File points = new File(world.getFilesDir(), "points.txt");
        new object().WriteFile(points, "9.5,7.25\n-1.5,30.75");
        // Opening a file goes through pickFile with request code 14, and a result of 7 carrying
        // the path under pick loads it. Unpaid, this only shows the upgrade dialog. Subscribed,
        // the first column fills R.id.lon and the second R.id.lat, and the WGS group becomes the
        // input.
        menu(R.id.open_wgs, R.id.open_file);
        ShadowActivity.IntentForResult open = shadowOf(world).getNextStartedActivityForResult();
        assertEquals(pickFile.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(14, open.requestCode);
        shadowOf(world).receiveResult(open.intent, 7, new Intent().putExtra("pick", points.getPath()));
        assertTrue(upgradeText().startsWith("Oops!! Opening or importing coordinates"));
        Const.subscribe = true;
        shadowOf(world).receiveResult(open.intent, 7, new Intent().putExtra("pick", points.getPath()));
        waitFor(() -> text(R.id.lon).equals("9.5\n-1.5"));
        assertEquals("7.25\n30.75", text(R.id.lat));
        assertEquals("Input", text(R.id.output1));

        // The same file rewritten as UTM lines goes through recent with request 15, whose result
        // list supplies the path. The lines load with their zones, the path shows in path_utm and
        // it heads recentWORLD.txt.
        new object().WriteFile(points, "500000,0,31N\n500000,1000000,10N");
        menu(R.id.open_utm, R.id.recent_file);
        Intent recent = shadowOf(world).getNextStartedActivityForResult().intent;
        assertEquals(recent.class.getName(), recent.getComponent().getClassName());
        ArrayList<String> list = new ArrayList<>();
        list.add(points.getPath());
        shadowOf(world).receiveResult(recent, 15, new Intent().putStringArrayListExtra("recent", list));
        waitFor(() -> text(R.id.utm_zone).equals("31N\n10N"));
        assertEquals(points.getPath(), text(R.id.path_utm));
        assertEquals(points.getPath(), new object().recentTextList(new File(world.getFilesDir(), "recentWORLD.txt")).get(0));
    }

    @Test
    public void recentOfOneGroupLeavesTheOtherGroupsPathAlone() throws Exception {
        start();
        String utm = text(R.id.path_utm);
        // No result is delivered for either recent menu, and opening them must leave the UTM path
        // as it was.
        menu(R.id.open_wgs, R.id.recent_file);
        menu(R.id.open_utm, R.id.recent_file);
        assertEquals(utm, text(R.id.path_utm));
    }

    @Test
    public void savesAndSavesAsTheGroupThroughTheFilePicker() throws Exception {
        start();
        Const.subscribe = true;
        set(R.id.utm_easting, "1\n2");
        set(R.id.utm_northing, "3\n4");
        set(R.id.utm_zone, "31N\n32N");
        // Save writes the group to the file named in path_utm, one line per point as easting,
        // northing and zone.
        menu(R.id.save_utm, R.id.save);
        File utm = new File(text(R.id.path_utm));
        waitFor(() -> new object().ReadFile(utm).equals("1,3,31N\n2,4,32N"));

        set(R.id.ntm_easting, "7");
        set(R.id.ntm_northing, "8");
        // Save as first asks for a format. ltxt leads to savefile with request 13 and a proposed
        // path ending in WORLD/TXT/datum.txt. Result 9 with a path under saveAs writes the file
        // and updates path_ntm.
        menu(R.id.save_ntm, R.id.save_as);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ltxt).performClick();
        ShadowActivity.IntentForResult saveAs = shadowOf(world).getNextStartedActivityForResult();
        assertEquals(savefile.class.getName(), saveAs.intent.getComponent().getClassName());
        assertEquals(13, saveAs.requestCode);
        String[] proposed = saveAs.intent.getStringArrayExtra("saveAs");
        assertTrue(proposed[1], proposed[1].endsWith("/COORDINATE CONVERSION/WORLD/TXT/datum.txt"));
        File ntm = new File(world.getFilesDir(), "mine.txt");
        shadowOf(world).receiveResult(saveAs.intent, 9, new Intent().putExtra("saveAs", ntm.getPath()));
        waitFor(() -> text(R.id.path_ntm).equals(ntm.getPath()));
        assertTrue(new object().ReadFile(ntm).startsWith("7,8,"));

        // With a csv path set by hand, saving the WGS group writes lon, lat and a third field,
        // which on the first line is the word empty.
        File wgs = new File(world.getFilesDir(), "wgscsv.csv");
        ((TextView) world.findViewById(R.id.path_wgs)).setText(wgs.getPath());
        set(R.id.lon, "3\n4");
        set(R.id.lat, "5\n6");
        menu(R.id.save_wgs, R.id.save);
        waitFor(() -> new object().ReadFile(wgs).startsWith("3,5,empty\n4,6,"));
    }

    @Test
    public void moreMenuOpensHelpAndStatusAndRateOpensTheStore() throws Exception {
        start();
        // Help opens with the Help extra set to W, and status starts billing with SUB. The
        // positive button of BillingDialogListener dismisses its dialog and starts billing with
        // billing dialog.
        menu(R.id.more, R.id.help);
        Intent help = shadowOf(world).getNextStartedActivity();
        assertEquals(help.class.getName(), help.getComponent().getClassName());
        assertEquals("W", help.getStringExtra("Help"));
        menu(R.id.more, R.id.status);
        assertEquals("SUB", shadowOf(world).getNextStartedActivityForResult().intent.getStringExtra("billing"));
        AlertDialog billing = new AlertDialog.Builder(world).setMessage("billing").show();
        world.new BillingDialogListener().onClick(billing, DialogInterface.BUTTON_POSITIVE);
        assertTrue(!billing.isShowing());
        assertEquals("billing dialog", shadowOf(world).getNextStartedActivityForResult().intent.getStringExtra("billing"));
        // Rate opens the app's market page with ACTION_VIEW.
        click(R.id.rate);
        Intent rate = shadowOf(world).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=pelraro.survey.ntm_utm", rate.getDataString());
    }

    @Test
    public void moreThanTwoLinesUnpaidShowTheUpgradeDialog() throws Exception {
        start();
        set(R.id.utm_easting, "500000\n500000\n500000");
        set(R.id.utm_northing, "0\n0\n0");
        set(R.id.utm_zone, "31N\n31N\n31N");
        // Unpaid, three lines go past the two-line limit the dialog names, so the dialog appears
        // and no datum output is written.
        click(R.id.transform);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(upgradeText().startsWith("Oops!! Coordinate transformation for more than two"));
        assertEquals("", text(R.id.ntm_easting));
    }

    @Test
    public void aLightThemeFileOpensTheLightScreen() throws Exception {
        // Written before start so the screen is created with the light theme, which must be
        // AppTheme1.
        File theme = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Theme.txt");
        new object().WriteFile(theme, "light");
        start();
        assertEquals(R.style.AppTheme1, (int) shadowOf(world).callGetThemeResId());
        assertEquals(View.VISIBLE, world.findViewById(R.id.utm_easting).getVisibility());
        // an unpaid start shows the sample but leaves the user's recent file as it is
        File recent = new File(text(R.id.path_utm));
        // Overwrites the file that the first start put in path_utm.
        new object().WriteFile(recent, "1,2,31N");
        start();
        assertEquals("1,2,31N", new object().ReadFile(recent));
    }

    /** Starts the screen with storage permission; the billing check returns 21 and the recent file loads. */
    private void start() throws Exception {
        // start always begins unpaid, whatever the test set before it.
        Const.subscribe = false;
        // Granted on the application before creation, so the screen finds the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        world = Robolectric.buildActivity(MultipleConvertWorld.class).setup().get();
        // The first activity started must be the billing check. It is answered with 21, and then
        // the test waits until R.id.p is GONE.
        Intent check = shadowOf(world).getNextStartedActivityForResult().intent;
        assertEquals("pelraro.survey.ntm_utm.BillingUtil.billing", check.getComponent().getClassName());
        assertEquals("check_sub", check.getStringExtra("billing"));
        shadowOf(world).receiveResult(check, 21, new Intent());
        waitFor(() -> world.findViewById(R.id.p).getVisibility() == View.GONE);
    }

    /** Taps the icon, then the item of the popup menu it opens. */
    private void menu(int icon, int item) {
        click(icon);
        // Calls the popup's listener directly with the item instead of showing the menu, then
        // idles so posted work runs.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String upgradeText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_upgrade)).getText().toString();
    }

    private static String label(String datum) {
        // Splits the datumDetails entry on its separator and gives part 1 followed by part 0 in
        // parentheses, the form R.id.ntm displays.
        String[] parts = datum.split("bc-ul-bc");
        return parts[1] + " (" + parts[0] + ")";
    }

    private void convert() throws Exception {
        click(R.id.transform);
        // R.id.prg going GONE marks the conversion as finished.
        waitFor(() -> world.findViewById(R.id.prg).getVisibility() == View.GONE);
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 400 times 25 ms apart, about 10 s, twice the 5 s of HomeListTest.waitFor,
        // and idles the looper between checks.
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
        // Uses the generic findViewById, so an id that is not an EditText throws
        // ClassCastException where the result is assigned.
        return world.findViewById(id);
    }

    private void set(int id, String value) {
        field(id).setText(value);
    }

    private String text(int id) {
        return ((TextView) world.findViewById(id)).getText().toString();
    }
}
