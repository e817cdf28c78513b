/*
 * Robolectric tests of MultipleConvertCustom, the converter for one saved set. A set arrives as a
 * "conversion" string list extra. It comes either from tapping a home list row or from set(),
 * which splits a set's detail text on Const's separators. start() grants storage permission,
 * launches the screen and hands it to checked(). checked() answers billing's check_sub request
 * with code 21 and waits for the views before a test touches them. Tests then type into the
 * fields, press transform and read the converted text back. Const.subscribe is reset after each
 * test, so tests that turn it on don't carry premium access forward.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.menu;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.text;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.type;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.upgradeText;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomConverterTest {

    @After
    public void reset() {
        Const.subscribe = false;
    }

    /** Taps a set on the home list and gives the intent it starts. */
    static Intent tapSet(savedConversionActivity home, int row) throws Exception {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The loop above drains earlier started intents, so the intent taken next is the one this
        // tap starts.
        HomeListTest.row(home, row).findViewById(R.id.lm).performClick();
        HomeListTest.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The extra the home list makes from a set's detail.txt. */
    static Intent set(String detail) {
        // Parts 0, 1, 2 and 4 go into the extra in that order, and part 3 is left out. Part 5 is
        // split on the detail separator and appended as datum entries. The detail needs at least
        // six parts, or the indexing throws.
        String[] part = detail.split(Const.PELRARO_CONSTANT_CLASS);
        ArrayList<String> extra = new ArrayList<>(Arrays.asList(part[0], part[1], part[2], part[4]));
        extra.addAll(Arrays.asList(part[5].split(Const.PELRARO_CONSTANT_DETAIL)));
        return new Intent().putStringArrayListExtra("conversion", extra);
    }

    /**
     * The egypt string holds the rest of a detail. The leading separator leaves part 0 empty.
     */
    static Intent egypt() {
        // no picture: the app icon shows
        return set(Const.PELRARO_CONSTANT_CLASS + RuntimeEnvironment.getApplication().getString(R.string.egypt));
    }

    static MultipleConvertCustom start(Intent set) throws Exception {
        // The permission is granted up front so the screen goes straight to the billing check. The
        // last test covers the screen asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MultipleConvertCustom mc = Robolectric.buildActivity(MultipleConvertCustom.class, set).setup().get();
        return checked(mc);
    }

    /** Billing's check answers 21 and the views start. */
    static MultipleConvertCustom checked(MultipleConvertCustom mc) throws Exception {
        Intent check;
        // Skips started intents until one carries the "billing" extra.
        do check = shadowOf(mc).getNextStartedActivityForResult().intent; while (!check.hasExtra("billing"));
        assertEquals("check_sub", check.getStringExtra("billing"));
        // Code 21 is the check's answer, after which the screen starts its views.
        shadowOf(mc).receiveResult(check, 21, new Intent());
        waitFor(mc, R.id.path_utm);
        return mc;
    }

    static String first(Activity a, int id) {
        // The first line of a multi-line field, so it is the first point's value.
        return text(a, id).split("\n")[0];
    }

    static void convert(Activity a) throws Exception {
        // lon is cleared first so the wait that follows can tell when transform has written it
        // again.
        type(a, R.id.lon, "");
        a.findViewById(R.id.transform).performClick();
        waitFor(a, R.id.lon);
    }

    @Test
    public void defaultSetFromTheHomeListConvertsUtmToEtmAndWgs() throws Exception {
        // Row 2 of the home list is the default Egypt set.
        MultipleConvertCustom mc = start(tapSet(HomeListTest.home(), 2));
        assertEquals("UTM TO ETM", text(mc, R.id.title));
        assertEquals("(Egypt)", text(mc, R.id.scope_brac));
        assertEquals("ETM (RED BELT)", text(mc, R.id.ntm));
        assertEquals("UTM ZONE (36)", text(mc, R.id.utm));
        // The sample UTM points are filled in when the screen starts, so converting needs no
        // typing.
        assertEquals("277745.786\n291156.897", text(mc, R.id.utm_easting));
        convert(mc);
        // Two input points give two output lines in each field.
        assertEquals("614183.153\n627593.756", text(mc, R.id.ntm_easting));
        assertEquals("-1908517.812\n-1909045.230", text(mc, R.id.ntm_northing));
        assertEquals("30.99408414\n31.11509406", text(mc, R.id.lat));
        assertEquals("5.44068054\n5.43590022", text(mc, R.id.lon));

        // Three points without a subscription bring up the notice about more than two points.
        type(mc, R.id.utm_easting, "1\n2\n3");
        type(mc, R.id.utm_northing, "1\n2\n3");
        mc.findViewById(R.id.transform).performClick();
        HomeListTest.waitFor(() -> upgradeText().startsWith("Oops!! Coordinate transformation for more than two"));
        // With the focus on the ETM easting, transform goes from ETM, which is premium only.
        mc.findViewById(R.id.ntm_easting).requestFocus();
        mc.findViewById(R.id.transform).performClick();
        HomeListTest.waitFor(() -> upgradeText().startsWith("Oops!! Transformation from ETM is for premium"));
    }

    @Test
    public void datumChooserSwitchesAmongTheSetsDatumsAndIsSaved() throws Exception {
        MultipleConvertCustom mc = start(egypt());
        mc.findViewById(R.id.change).performClick();
        ListView datums = ShadowDialog.getLatestDialog().findViewById(R.id.lvNtm);
        // The Egypt set has three datums, and index 1 is the purple belt.
        assertEquals(3, datums.getAdapter().getCount());
        assertEquals("ETM (PURPLE BELT)", datums.getAdapter().getItem(1));
        datums.getAdapter().getView(1, null, datums).findViewById(R.id.ldat).performClick();
        // The choice is stored as its index in datumNoCUSTOM, where a later start reads it.
        assertEquals("1", new object().ReadFile(new File(mc.getFilesDir(), Const.datumNoCUSTOM)));
        // Changing the datum also changes the UTM zone shown.
        assertEquals("UTM ZONE (35)", text(mc, R.id.utm));
        convert(mc);
        assertEquals("24.99408415", first(mc, R.id.lat));

        // A fresh screen picks up the saved index. Equal ETM eastings show it converts with the
        // same datum.
        MultipleConvertCustom again = start(egypt());
        assertEquals("ETM (PURPLE BELT)", text(again, R.id.ntm));
        convert(again);
        assertEquals(text(mc, R.id.ntm_easting), text(again, R.id.ntm_easting));
    }

    @Test
    public void aStoredDatumPastTheSetAndABlankDatumEntry() throws Exception {
        // A stored index of 5 lies past the set's three datums, so the screen falls back to the
        // first one.
        new object().WriteFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), Const.datumNoCUSTOM), "5");
        Intent blank = egypt();
        // The entries from part 5 start at index 4, so this adds a blank entry right after the
        // first datum. The chooser still lists three, so blank entries are left out.
        blank.getStringArrayListExtra("conversion").add(5, "");
        MultipleConvertCustom mc = start(blank);
        assertEquals("ETM (RED BELT)", text(mc, R.id.ntm));
        mc.findViewById(R.id.change).performClick();
        ListView datums = ShadowDialog.getLatestDialog().findViewById(R.id.lvNtm);
        assertEquals(3, datums.getAdapter().getCount());
        datums.getAdapter().getView(1, null, datums).findViewById(R.id.ldat).performClick();
        assertEquals("ETM (PURPLE BELT)", text(mc, R.id.ntm));
    }

    @Test
    public void unpaidStartKeepsTheRecentFileAndPathsStayWithTheirSection() throws Exception {
        // The first screen's path_utm names its recent file, which is then given new content.
        File recent = new File(text(start(egypt()), R.id.path_utm));
        new object().WriteFile(recent, "1,2");
        MultipleConvertCustom mc = start(egypt());
        // An unpaid start leaves that file's content as it was.
        assertEquals("1,2", new object().ReadFile(recent));
        menu(mc, R.id.open_ntm, R.id.recent_file);
        // The recent file for the UTM section does not fill the NTM section's path.
        assertEquals("", text(mc, R.id.path_ntm));
    }

    @Test
    public void setMadeThroughSaveConversionConvertsInItsZone() throws Exception {
        savedConversionActivity home = HomeListTest.home();
        home.findViewById(R.id.add).performClick();
        // Add starts the save_conversion form for a result, and the home list receives code 16
        // with the saved set.
        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        save_conversion form = SaveConversionTest.form(add.intent);
        SaveConversionTest.type(form, R.id.title, "Minna Mid");
        SaveConversionTest.type(form, R.id.scope, "Nigeria");
        SaveConversionTest.type(form, R.id.conv_description, "one belt");
        SaveConversionTest.type(form, R.id.datum_abbrev, "NTM");
        Intent saved = SaveConversionTest.save(form);
        shadowOf(home).receiveResult(add.intent, 16, saved);
        // The new set shows up as row 3.
        HomeListTest.waitFor(() -> HomeListTest.row(home, 3) != null);
        MultipleConvertCustom mc = start(tapSet(home, 3));
        assertEquals("NTM (MID BELT)", text(mc, R.id.ntm));
        convert(mc);
        // the same points as on the Nigeria screen's Mid belt
        assertEquals("503767.057\n517177.228", text(mc, R.id.ntm_easting));
        assertEquals("6.99408415\n7.11509407", text(mc, R.id.lat));

        // zone 10N is EPSG:32610 (central meridian 123°W): to NAD83 / UTM zone 10N (datum 296) the
        // grid hardly moves; 33S is EPSG:32733 (the southern zones follow the sixty northern ones)
        String detail = new object().ReadFile(new File(saved.getStringExtra("conversion")));
        MultipleConvertCustom z10 = start(set(detail.replace("32N", "10N").replace(Const.PELRARO_CONSTANT_CLASS + "326", Const.PELRARO_CONSTANT_CLASS + "296")));
        convert(z10);
        assertEquals("277745.786", first(z10, R.id.ntm_easting));
        assertEquals("-125.00591586", first(z10, R.id.lat));
        MultipleConvertCustom z33 = start(set(detail.replace("32N", "33S")));
        convert(z33);
        assertEquals("-84.27257642", first(z33, R.id.lon));
        // a datum with its boundary check on shows its longitude and latitude bounds
        MultipleConvertCustom bounded = start(set(detail.replace("false", "true")));
        assertTrue(text(bounded, R.id.ntm_desc).contains("6.30°E to 10.30°E And 4.00°N to 14.00°N"));
    }

    @Test
    public void saveAsThenOpenAndRecentRefillTheGroup() throws Exception {
        MultipleConvertCustom mc = start(egypt());
        Const.subscribe = true;
        // Save writes to the file named in path_utm.
        menu(mc, R.id.save_utm, R.id.save);
        File saved = new File(text(mc, R.id.path_utm));
        HomeListTest.waitFor(saved::exists);
        menu(mc, R.id.save_utm, R.id.save_as);
        // R.id.ltxt picks the TXT format, and its result comes back with code 9.
        ShadowDialog.getLatestDialog().findViewById(R.id.ltxt).performClick();
        Intent as = shadowOf(mc).getNextStartedActivity();
        File other = new File(saved.getParent(), "other.txt");
        // Code 9 with a "saveAs" path makes the screen write the same content to that path.
        shadowOf(mc).receiveResult(as, 9, new Intent().putExtra("saveAs", other.getPath()));
        HomeListTest.waitFor(() -> new object().ReadFile(other).equals(new object().ReadFile(saved)));

        type(mc, R.id.utm_easting, "");
        menu(mc, R.id.open_utm, R.id.open_file);
        // An open result is code 7 with a "pick" path, and a recent result is code 15 with a list.
        // In both cases the UTM fields refill.
        shadowOf(mc).receiveResult(shadowOf(mc).getNextStartedActivity(), 7, new Intent().putExtra("pick", other.getPath()));
        HomeListTest.waitFor(() -> text(mc, R.id.utm_easting).equals("277745.786\n291156.897"));
        type(mc, R.id.utm_easting, "");
        menu(mc, R.id.open_utm, R.id.recent_file);
        shadowOf(mc).receiveResult(shadowOf(mc).getNextStartedActivity(), 15,
                new Intent().putStringArrayListExtra("recent", new ArrayList<>(Arrays.asList(saved.getPath()))));
        HomeListTest.waitFor(() -> text(mc, R.id.utm_easting).equals("277745.786\n291156.897"));
    }

    @Test
    public void menusAndDegMinSec() throws Exception {
        MultipleConvertCustom mc = start(egypt());
        menu(mc, R.id.more, R.id.help);
        Intent help = shadowOf(mc).getNextStartedActivity();
        // "C" makes help show the custom converter text.
        assertEquals("C", help.getStringExtra("Help"));
        assertTrue(text(Robolectric.buildActivity(help.class, help).setup().get(), R.id.help_text).startsWith("CUSTOM CONVERTER"));
        menu(mc, R.id.more, R.id.status);
        // Status opens billing in SUB mode.
        assertEquals("SUB", shadowOf(mc).getNextStartedActivity().getStringExtra("billing"));
        mc.findViewById(R.id.rate).performClick();
        // Rate opens the market page of the app's package.
        assertEquals("market://details?id=pelraro.survey.ntm_utm", shadowOf(mc).getNextStartedActivity().getDataString());

        type(mc, R.id.lat, "30.99408414");
        type(mc, R.id.lon, "-5.5");
        mc.findViewById(R.id.deg_min_sec).performClick();
        // Each part keeps the sign. For 30.99408414, 0.99408414 × 60 = 59.645 minutes and 0.645048
        // × 60 = 38.703 seconds, giving 030,59,38.703.
        HomeListTest.waitFor(() -> text(mc, R.id.lon).equals("-005,-30,00.000"));
        assertEquals("030,59,38.703", text(mc, R.id.lat));
        assertEquals("DEC", text(mc, R.id.deg_min_sec));
        // Degrees, minutes and seconds go back to decimal: -5 and 30/60 give -5.50000000, with
        // eight decimals.
        type(mc, R.id.lon, "-5,30,0");
        mc.findViewById(R.id.deg_min_sec).performClick();
        HomeListTest.waitFor(() -> text(mc, R.id.lon).equals("-5.50000000"));
    }

    @Test
    public void startsAfterTheFirstPermissionGrantAndAfterATheme() throws Exception {
        // With the light theme and no permission granted beforehand, the screen asks for it at
        // start.
        new object().WriteFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Theme.txt"), "light");
        MultipleConvertCustom mc = Robolectric.buildActivity(MultipleConvertCustom.class, egypt()).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(mc).getLastRequestedPermission();
        shadowOf(mc.getApplication()).grantPermissions(ask.requestedPermissions);
        // A result of 0, which is PERMISSION_GRANTED, lets the screen go on to the billing check.
        mc.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});
        checked(mc);
        assertEquals("ETM (RED BELT)", text(mc, R.id.ntm));
    }
}
