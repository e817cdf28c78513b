/*
 * Drives the multi-coordinate converter screen under Robolectric. start() builds the screen,
 * answers its billing check with result code 21 and waits for the UTM path field to fill, after
 * which two sample UTM points are shown. Tests type into the multiline fields, press buttons and
 * pick popup-menu items, then poll until the expected text appears; the expected numbers are fixed
 * conversions of those two points. Unpaid actions are checked through the upgrade dialog's text,
 * and Const.subscribe is set back to false after each test.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NigeriaConverterTest {

    @After
    public void reset() {
        Const.subscribe = false;
    }

    /** Starts the screen as the home list does; billing's check answers 21 and the views start. */
    static MultipleConvert start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MultipleConvert mc = Robolectric.buildActivity(MultipleConvert.class).setup().get();
        // Taking the check intent with getNextStartedActivityForResult consumes it, so later
        // getNextStartedActivity calls see only what the test triggers.
        Intent check = shadowOf(mc).getNextStartedActivityForResult().intent;
        assertEquals("check_sub", check.getStringExtra("billing"));
        shadowOf(mc).receiveResult(check, 21, new Intent());
        // The UTM path field fills once start-up finishes; waitFor gives up after about 5 s
        // without failing.
        waitFor(mc, R.id.path_utm);
        return mc;
    }

    /** Lets background tasks finish until the view shows text. */
    static void waitFor(Activity a, int id) throws Exception {
        // At most 100 rounds of 50 ms; the text is checked before each round, so a field that is
        // already filled returns at once.
        for (int i = 0; i < 100 && text(a, id).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void settle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Taps an icon and then one item of the menu it pops up. */
    static void menu(Activity a, int icon, int item) {
        a.findViewById(icon).performClick();
        // The icon's click must have shown a popup; otherwise the latest popup is an earlier one
        // or null.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static String upgradeText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog was shown or the latest dialog has no upgrade view,
        // so callers can use startsWith without null checks.
        TextView upgrade = d == null ? null : (TextView) d.findViewById(R.id.tv_upgrade);
        return upgrade == null ? "" : upgrade.getText().toString();
    }

    static void convert(Activity a, int resultId) throws Exception {
        // Clears the result field first, so waitFor waits for the new result instead of returning
        // on the old text.
        type(a, resultId, "");
        a.findViewById(R.id.transform).performClick();
        waitFor(a, resultId);
    }

    @Test
    public void utmLinesGiveMidBeltNtmAndWgs() throws Exception {
        MultipleConvert mc = start();
        // The two sample eastings shown at start; the values below are their conversions in the
        // default belt, with three decimals for metres and eight for degrees.
        assertEquals("277745.786\n291156.897", text(mc, R.id.utm_easting));
        convert(mc, R.id.lon);
        assertEquals("503767.057\n517177.228", text(mc, R.id.ntm_easting));
        assertEquals("159401.104\n158840.371", text(mc, R.id.ntm_northing));
        // R.id.lat holds the longitude (proj4j x), R.id.lon the latitude
        assertEquals("6.99408415\n7.11509407", text(mc, R.id.lat));
        assertEquals("5.44068054\n5.43590022", text(mc, R.id.lon));
        // An empty bound message means both points fall inside the chosen belt.
        assertEquals("", text(mc, R.id.projectBound));
    }

    @Test
    public void beltChoiceIsSavedAndUsedOnTheNextConvert() throws Exception {
        MultipleConvert mc = start();
        mc.findViewById(R.id.change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.east).performClick();
        // Choosing East writes 2 to datumNTM.txt in the files folder and relabels both headers,
        // with the UTM zone following the belt.
        assertEquals("2", new object(mc).ReadFile(new File(mc.getFilesDir(), "datumNTM.txt")));
        assertEquals("NTM (EAST BELT)", text(mc, R.id.ntm));
        assertEquals("UTM (ZONE 33)", text(mc, R.id.utm));
        convert(mc, R.id.lon);
        // In zone 33 the same easting lies exactly 6 degrees further east: 6.99408415 becomes
        // 12.99408415.
        assertEquals("12.99408415", text(mc, R.id.lat).split("\n")[0]);
        assertEquals("", text(mc, R.id.projectBound));

        // A second start reads the saved belt back, so the same input gives the same NTM eastings
        // as on the first screen.
        MultipleConvert again = start();
        assertEquals("NTM (EAST BELT)", text(again, R.id.ntm));
        convert(again, R.id.lon);
        assertEquals(text(mc, R.id.ntm_easting), text(again, R.id.ntm_easting));
        again.findViewById(R.id.change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.west).performClick();
        assertEquals("UTM (ZONE 31)", text(again, R.id.utm));
        convert(again, R.id.lon);
        // zone 31 puts these points near 1°E, outside the West belt (2.3°E to 6.3°E)
        assertEquals("0.99408415", text(again, R.id.lat).split("\n")[0]);
        assertEquals("2 Projections: Out of bound.", text(again, R.id.projectBound));
    }

    @Test
    public void degMinSecBothWaysKeepsSigns() throws Exception {
        MultipleConvert mc = start();
        // Two latitude lines, one of them negative, and one longitude line; the toggle converts
        // each line to degrees, minutes and seconds.
        type(mc, R.id.lat, "6.99408415\n-7.51");
        type(mc, R.id.lon, "5.44068054");
        mc.findViewById(R.id.deg_min_sec).performClick();
        // Degrees are zero-padded to three digits, and a negative value carries the minus on every
        // part. For -7.51: 0.51 x 60 = 30.6, giving 30 minutes, and 0.6 x 60 = 36 seconds, so the
        // result is -007,-30,-36.000.
        HomeListTest.waitFor(() -> text(mc, R.id.lat).equals("006,59,38.703\n-007,-30,-36.000"));
        HomeListTest.waitFor(() -> text(mc, R.id.lon).equals("005,26,26.450"));
        // The toggle's label now offers the way back.
        assertEquals("DEC", text(mc, R.id.deg_min_sec));
        // 60 minutes is no D:M:S value: the fields and the mode stay as they are
        type(mc, R.id.lat, "7,60,0");
        mc.findViewById(R.id.deg_min_sec).performClick();
        HomeListTest.waitFor(() -> "processing error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7,60,0", text(mc, R.id.lat));
        assertEquals("DEC", text(mc, R.id.deg_min_sec));
        // a minus on the degrees holds for the whole angle
        type(mc, R.id.lat, "006,59,38.703\n-7,30,0");
        mc.findViewById(R.id.deg_min_sec).performClick();
        // Back to eight decimals: 6 + 59/60 + 38.703/3600 = 6.99408417, two units off the starting
        // value in the last place because the seconds were rounded to three decimals.
        HomeListTest.waitFor(() -> text(mc, R.id.lat).equals("6.99408417\n-7.50000000"));
        assertEquals("D.M.S", text(mc, R.id.deg_min_sec));
    }

    @Test
    public void unpaidPremiumActionsShowTheUpgradeDialog() throws Exception {
        MultipleConvert mc = start();
        // Three points are more than the two the dialog allows for free, so Transform shows the
        // upgrade dialog and leaves the NTM fields empty.
        type(mc, R.id.utm_easting, "277745.786\n291156.897\n291156.897");
        type(mc, R.id.utm_northing, "601745.786\n601173.889\n601173.889");
        mc.findViewById(R.id.transform).performClick();
        HomeListTest.waitFor(() -> upgradeText().startsWith("Oops!! Coordinate transformation for more than two"));
        assertEquals("", text(mc, R.id.ntm_easting));

        // Focusing an NTM field makes it the input side, and transforming from NTM is refused for
        // an unpaid user.
        mc.findViewById(R.id.ntm_easting).requestFocus();
        type(mc, R.id.ntm_easting, "503767.057");
        type(mc, R.id.ntm_northing, "159401.104");
        mc.findViewById(R.id.transform).performClick();
        HomeListTest.waitFor(() -> upgradeText().startsWith("Oops!! Transformation from NTM"));

        mc.findViewById(R.id.lat).requestFocus();
        // Focusing the degree field swaps the header labels to mark it as the input.
        assertEquals("Input", text(mc, R.id.output1));
        assertEquals("Output", text(mc, R.id.output));
        type(mc, R.id.lat, "1\n2\n3");
        mc.findViewById(R.id.deg_min_sec).performClick();
        // This dialog shows at once, so it is read without polling.
        assertTrue(upgradeText().startsWith("Oops!! Conversion from D:M:S"));

        menu(mc, R.id.save_utm, R.id.save);
        assertTrue(upgradeText().startsWith("Oops!! Saving coordinates"));
        menu(mc, R.id.open_utm, R.id.open_file);
        // The file pick is answered with result code 7 and a pick path; opening that file is
        // refused for an unpaid user.
        shadowOf(mc).receiveResult(shadowOf(mc).getNextStartedActivity(), 7, new Intent().putExtra("pick", "/x.txt"));
        assertTrue(upgradeText().startsWith("Oops!! Opening or importing"));
    }

    @Test
    public void menusOpenHelpStatusAndRate() throws Exception {
        MultipleConvert mc = start();
        menu(mc, R.id.more, R.id.help);
        Intent help = shadowOf(mc).getNextStartedActivity();
        // The help screen receives its topic in the Help extra and shows text starting with
        // NIGERIA CONVERTER.
        assertEquals("U", help.getStringExtra("Help"));
        Activity screen = Robolectric.buildActivity(help.class, help).setup().get();
        assertTrue(text(screen, R.id.help_text).startsWith("NIGERIA CONVERTER"));

        menu(mc, R.id.more, R.id.status);
        // Status sends billing the SUB request, not the check_sub used at start-up.
        assertEquals("SUB", shadowOf(mc).getNextStartedActivity().getStringExtra("billing"));
        mc.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=pelraro.survey.ntm_utm",
                shadowOf(mc).getNextStartedActivity().getDataString());
    }

    @Test
    public void unpaidStartKeepsTheRecentFileAndPathsStayWithTheirSection() throws Exception {
        // The first start reports the path of its recent file; after 1,2 is written there, a
        // second unpaid start must leave the content untouched.
        File recent = new File(text(start(), R.id.path_utm));
        new object().WriteFile(recent, "1,2");
        MultipleConvert mc = start();
        assertEquals("1,2", new object().ReadFile(recent));
        // a recent-file pick left without a choice gives the NTM section no path of another's
        menu(mc, R.id.open_ntm, R.id.recent_file);
        assertEquals("", text(mc, R.id.path_ntm));
    }

    @Test
    public void opensAfterTheThemeWasToggled() throws Exception {
        // A light theme saved in Theme.txt must not stop start-up from filling in the sample
        // points.
        new object().WriteFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Theme.txt"), "light");
        MultipleConvert mc = start();
        assertEquals("277745.786\n291156.897", text(mc, R.id.utm_easting));
    }
}
