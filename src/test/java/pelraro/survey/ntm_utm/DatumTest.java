/*
 * Drives the datum choice end to end under Robolectric. A chip in the save form opens
 * savedConversionDatumDlg, which starts datum_activity to pick an index, and the record the dialog
 * returns is fed back into the form's chip list. The helpers lay the chip list out at a fixed 480
 * by 64 size and send taps as real touch events through the list, so the list's own touch handling
 * decides which view gets the click. The last two tests check that datum_activity fills its rows
 * only once its background read reaches the UI thread, and that searching narrows the rows and
 * returns the chosen index.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelraro.survey.ntm_utm.HomeListTest.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatumTest {

    /**
     * Reads the shown text of the view with this id, which must be a TextView or the cast throws.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The chip at position i, as the list lays it out. */
    static View chip(AdapterView<?> chips, int i) {
        // Measuring and laying out with exact specs gives the children real bounds. Without this,
        // getChildAt has no child to return and tap could not compute a touch point. It runs on
        // every call, so a chip read after the adapter changes reflects the new data.
        chips.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 480, 64);
        return chips.getChildAt(i);
    }

    /** A finger tap on target, delivered through the list. */
    static void tap(View list, View target) {
        // Starts at the target's centre and adds each ancestor's left and top until the list is
        // reached, giving list-relative coordinates. For a 100 by 40 view at (20, 5) in a chip at
        // (120, 0), the point is (190, 25). The target must be a descendant of list, or the loop
        // reaches a null parent.
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        for (View v = target; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // A down at time 0 and an up at 10 ms at the same point form a tap, so the list routes it
        // to whichever child claims the touch. Idling the main looper then runs any click the view
        // posted.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datumChipOpensTheDialogWhichReturnsTheEditedRecord() throws Exception {
        // The form starts with one datum chip titled NTM (MID BELT), and tapping its title must
        // start the dialog for a result.
        save_conversion form = SaveConversionTest.form(new Intent().putExtra("conversion", ""));
        AdapterView<?> chips = form.findViewById(R.id.datum_name);
        assertEquals("NTM (MID BELT)", ((TextView) chip(chips, 0).findViewById(R.id.datumtitle)).getText());
        tap(chips, chip(chips, 0).findViewById(R.id.datumtitle));
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(savedConversionDatumDlg.class.getName(), open.intent.getComponent().getClassName());

        // The dialog is built from the very intent the form sent, so its zone 32N and lon_to 10.30
        // come from the form's record.
        savedConversionDatumDlg dialog = Robolectric.buildActivity(savedConversionDatumDlg.class, open.intent).setup().get();
        assertEquals("32N", text(dialog, R.id.utm_zone));
        assertEquals("10.30", text(dialog, R.id.lon_to));
        // datum_activity receives the current index 326, and answering with result code 16 and
        // index 131 must relabel the dialog.
        dialog.findViewById(R.id.datum_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(datum_activity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("326", pick.intent.getStringExtra(Const.intent_datum));
        shadowOf(dialog).receiveResult(pick.intent, 16, new Intent().putExtra(Const.intent_datum, "131"));
        assertEquals("Minna / Nigeria West Belt", text(dialog, R.id.datum_name));
        ((EditText) dialog.findViewById(R.id.utm_zone)).setText("31N");
        dialog.findViewById(R.id.view).performClick();
        assertEquals("Minna / Nigeria West Belt", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ntm)).getText());
        dialog.findViewById(R.id.save).performClick();
        // Save finishes with result code 16 and one record string that splits into 9 fields. The
        // picked index is first and the edited zone is at position 5. Position 8 holds four
        // comma-separated values, the last of which, 10.30, is the lon_to shown earlier.
        assertEquals(16, shadowOf(dialog).getResultCode());
        Intent record = shadowOf(dialog).getResultIntent();
        String[] fields = record.getStringExtra(Const.intent_datum).split(Const.PELRARO_CONSTANT_DATUMDIV);
        assertEquals(9, fields.length);
        assertEquals("131", fields[0]);
        assertEquals("31N", fields[5]);
        assertEquals("4.00,14.00,6.30,10.30", fields[8]);

        // Handing the record back replaces the first chip's datum and hides its add control. It
        // also adds a second chip whose add control shows, so the count checked below is 2.
        shadowOf(form).receiveResult(open.intent, 16, record);
        assertEquals("Minna / Nigeria West Belt", ((TextView) chip(chips, 0).findViewById(R.id.datumtitle)).getText());
        assertEquals(View.GONE, ((View) chip(chips, 0).findViewById(R.id.add).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) chip(chips, 1).findViewById(R.id.add).getParent()).getVisibility());
        // the chip's own remove view takes its click: the last datum stays, no dialog opens
        tap(chips, chip(chips, 0).findViewById(R.id.remove));
        assertEquals(2, chips.getAdapter().getCount());
        assertEquals("Unable to remove.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    public void rowsReachTheListOnlyOnTheUiThread() throws Exception {
        datum_activity list = Robolectric.buildActivity(datum_activity.class,
                new Intent().putExtra(Const.intent_datum, "326")).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        // the background read is done once its result waits on the UI thread
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
        assertEquals(0, rows.getAdapter().getCount());
        // Idling through waitFor then delivers all 331 rows.
        waitFor(() -> rows.getAdapter().getCount() == 331);
    }

    @Test
    public void datumListSearchesAndReturnsTheChosenIndex() throws Exception {
        datum_activity list = Robolectric.buildActivity(datum_activity.class,
                new Intent().putExtra(Const.intent_datum, "326")).setup().get();
        // The header's trailing number is the count of listed rows: 331 unfiltered and 4 after the
        // query nigeria.
        waitFor(() -> text(list, R.id.tv_setting).endsWith("(331)"));
        SearchView search = list.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setQuery("nigeria", false);
        assertEquals("Geodetic Reference System (4)", text(list, R.id.tv_setting));
        ListView rows = list.findViewById(R.id.list_view);
        // A ListView creates row views only on layout, so without this getChildAt(0) would return
        // null.
        rows.layout(0, 0, 480, 800);
        View west = rows.getChildAt(0);
        assertEquals("Minna / Nigeria West Belt", ((TextView) west.findViewById(R.id.datum)).getText());
        // Clicking the row's datumClick view finishes the list with result code 16 and the row's
        // index, 131, as a string.
        west.findViewById(R.id.datumClick).performClick();
        assertEquals(16, shadowOf(list).getResultCode());
        assertEquals("131", shadowOf(list).getResultIntent().getStringExtra(Const.intent_datum));
        assertTrue(list.isFinishing());
    }
}
