/*
 * Robolectric tests that move converter files through the file activities. One test saves as XLS
 * through savefile and reopens the file through pickFile. The other goes through the recent list
 * and opens a picked CSV. Each test drives MultipleConvert with the NigeriaConverterTest helpers
 * and builds the saver or picker from the intent the screen started. It then hands that activity's
 * result code and intent back to the screen with receiveResult, so the screen handles them as it
 * would at run time. Tests turn Const.subscribe on before using the file menus, and reset turns it
 * off after each test.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.menu;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.settle;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.start;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.text;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.type;
import static pelraro.survey.ntm_utm.NigeriaConverterTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConverterFilesTest {

    @After
    public void reset() {
        Const.subscribe = false;
    }

    /** The picker's list as it shows now. */
    static List<Object> rows(Activity picker) {
        // Reads every item of the list's adapter, and gives an empty list while no adapter is set.
        ListView lv = picker.findViewById(R.id.lv);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) rows.add(lv.getAdapter().getItem(i));
        return rows;
    }

    /** Taps the row of the picker's list that shows this name, once its listing shows it. */
    static void tapRow(Activity picker, String name) throws Exception {
        // Waits first, because the picker fills its listing after it starts.
        HomeListTest.waitFor(() -> rows(picker).contains(name));
        int i = rows(picker).indexOf(name);
        ((ListView) picker.findViewById(R.id.lv)).performItemClick(null, i, i);
        // settle(3) lets the work started by the click finish before the caller checks the result.
        settle(3);
    }

    static File folder(Activity a, String sub) {
        // Creates the folder so tests can place files in it before the app writes there.
        File f = a.getExternalFilesDir("/COORDINATE CONVERSION/NIGERIA" + sub);
        f.mkdirs();
        return f;
    }

    @Test
    public void saveAsXlsThroughSavefileThenOpenItThroughPickFile() throws Exception {
        MultipleConvert mc = start();
        Const.subscribe = true;
        menu(mc, R.id.save_utm, R.id.save_as);
        // R.id.lexcel picks the XLS format, which starts savefile.
        ShadowDialog.getLatestDialog().findViewById(R.id.lexcel).performClick();
        Intent save = shadowOf(mc).getNextStartedActivity();
        Activity sf = Robolectric.buildActivity(savefile.class, save).setup().get();
        settle(5);
        sf.findViewById(R.id.save).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.save_txt)).setText("points");
        name.findViewById(R.id.ok).performClick();
        // savefile answers 8 with a path in NIGERIA/XLS, adding the .xls extension to the typed
        // name "points".
        assertEquals(8, shadowOf(sf).getResultCode());
        File xls = new File(folder(mc, "/XLS"), "points.xls");
        assertEquals(xls.getPath(), shadowOf(sf).getResultIntent().getStringExtra("saveAs"));
        shadowOf(mc).receiveResult(save, 8, shadowOf(sf).getResultIntent());
        // Waits for both the path field and the file's content, since the write may finish after
        // receiveResult returns.
        HomeListTest.waitFor(() -> xls.getPath().equals(text(mc, R.id.path_utm)) && xls.length() > 0);
        String[] cells = new excel().read(xls);
        // read gives one string per column, with every cell followed by a newline: eastings in
        // column 0 and northings in column 1.
        assertEquals("277745.786\n291156.897\n", cells[0]);
        assertEquals("601745.786\n601173.889\n", cells[1]);

        // The fields are cleared so that the values checked later can only come from the opened
        // file.
        type(mc, R.id.utm_easting, "");
        type(mc, R.id.utm_northing, "");
        // A CSV file in the XLS folder shows that the picker lists other files there as well, in
        // the order checked below.
        new object().WriteFile(new File(folder(mc, "/XLS"), "other.csv"), "1,2");
        menu(mc, R.id.open_utm, R.id.open_file);
        Intent pick = shadowOf(mc).getNextStartedActivity();
        Activity pf = Robolectric.buildActivity(pickFile.class, pick).setup().get();
        // The folder row is opened first, and then the file inside it.
        tapRow(pf, "XLS");
        HomeListTest.waitFor(() -> rows(pf).equals(Arrays.asList("other.csv", "points.xls")));
        tapRow(pf, "points.xls");
        assertEquals(7, shadowOf(pf).getResultCode());
        shadowOf(mc).receiveResult(pick, 7, shadowOf(pf).getResultIntent());
        waitFor(mc, R.id.utm_easting);
        // In the fields, cells are joined by newlines with none at the end.
        assertEquals("277745.786\n291156.897", text(mc, R.id.utm_easting));
        assertEquals("601745.786\n601173.889", text(mc, R.id.utm_northing));
    }

    @Test
    public void recentListsRemovesAndOpensAPath() throws Exception {
        // A light theme file makes this run take the light theme branch.
        new object().WriteFile(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "Theme.txt"), "light");
        MultipleConvert mc = start();
        Const.subscribe = true;
        File csv = new File(folder(mc, "/CSV"), "pts.csv"), txt = new File(folder(mc, "/TXT"), "dms.txt");
        new object().WriteFile(csv, "1.5,2.5\n3.5,4.5");
        new object().WriteFile(txt, "005,26,26.450__006,59,38.703\n005,26,09.245__007,06,54.339");
        // recentNTM.txt holds one path per line, and the third line names a file that does not
        // exist.
        new object().WriteFile(new File(mc.getFilesDir(), "recentNTM.txt"), csv + "\n" + txt + "\n" + "/gone.txt");
        menu(mc, R.id.open_wgs, R.id.recent_file);
        Intent open = shadowOf(mc).getNextStartedActivity();
        Activity rc = Robolectric.buildActivity(recent.class, open).setup().get();
        RecyclerView list = rc.findViewById(R.id.recentList);
        settle(2);
        // The missing file still gets a row.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        // In the missing file's row, R.id.lregister is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.lregister).getVisibility());
        // Removing a row rewrites recentNTM.txt without that line.
        row.findViewById(R.id.remove).performClick();
        HomeListTest.waitFor(() -> (csv + "\n" + txt).equals(new object().ReadFile(new File(mc.getFilesDir(), "recentNTM.txt"))));
        settle(2);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv).performClick();
        assertEquals(15, shadowOf(rc).getResultCode());
        ArrayList<String> back = shadowOf(rc).getResultIntent().getStringArrayListExtra("recent");
        // The result lists the tapped path first and the rest after it.
        assertEquals(Arrays.asList(txt.getPath(), csv.getPath()), back);
        shadowOf(mc).receiveResult(open, 15, shadowOf(rc).getResultIntent());
        // "__" columns hold D:M:S values: the screen switches to D:M:S
        HomeListTest.waitFor(() -> text(mc, R.id.lon).equals("005,26,26.450\n005,26,09.245"));
        assertEquals("006,59,38.703\n007,06,54.339", text(mc, R.id.lat));
        // The button now offers DEC, the way back to decimal degrees.
        assertEquals("DEC", text(mc, R.id.deg_min_sec));

        menu(mc, R.id.open_utm, R.id.open_file);
        Intent pick = shadowOf(mc).getNextStartedActivity();
        // Skips pickFile and feeds its result, code 7 with a "pick" path, straight to the screen.
        shadowOf(mc).receiveResult(pick, 7, new Intent().putExtra("pick", csv.getPath()));
        HomeListTest.waitFor(() -> text(mc, R.id.utm_easting).equals("1.5\n3.5"));
        assertEquals("2.5\n4.5", text(mc, R.id.utm_northing));
        // Opening a file puts its path at the top of the recent list.
        assertTrue(new object().ReadFile(new File(mc.getFilesDir(), "recentNTM.txt")).startsWith(csv.getPath()));
    }
}
