/*
 * Drives the save_conversion form from the home list, using HomeListTest's helpers, to add, edit
 * and remove saved conversion sets. form() builds the form from the intent the home screen started
 * and waits for its datum chips; save() taps OK, waits for the form to finish and checks for
 * result code 16. Each set is a folder named by its upper-cased title, holding a detail file split
 * by Const.PELRARO_CONSTANT_CLASS and an image.jpg. Tests hand the form's result back to home with
 * receiveResult and check the rows.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelraro.survey.ntm_utm.HomeListTest.home;
import static pelraro.survey.ntm_utm.HomeListTest.row;
import static pelraro.survey.ntm_utm.HomeListTest.text;
import static pelraro.survey.ntm_utm.HomeListTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveConversionTest {

    /** Opens the form the home screen asked for and waits until it has read its set. */
    static save_conversion form(Intent intent) throws Exception {
        save_conversion form = Robolectric.buildActivity(save_conversion.class, intent).setup().get();
        AdapterView<?> chips = form.findViewById(R.id.datum_name);
        waitFor(() -> chips.getAdapter().getCount() > 1);
        return form;
    }

    static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static Intent save(save_conversion form) throws Exception {
        form.findViewById(R.id.ok).performClick();
        // Returns once the form is finishing, which a successful save causes.
        waitFor(form::isFinishing);
        ShadowActivity shadow = shadowOf(form);
        assertEquals(16, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void addSavesTheSetWithItsPictureAndRefusesADuplicateTitle() throws Exception {
        savedConversionActivity home = home();
        home.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(save_conversion.class.getName(), add.intent.getComponent().getClassName());
        save_conversion form = form(add.intent);
        type(form, R.id.title, "Ghana Grid");
        type(form, R.id.scope, "Ghana");
        type(form, R.id.conv_description, "Ghana grid sets");
        type(form, R.id.datum_abbrev, "GG");

        form.findViewById(R.id.gallery).performClick();
        // The gallery tap starts a chooser that wraps a GET_CONTENT intent, read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picture = new File(form.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 900 x 600 JPEG written to the cache folder is returned as the pick.
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // compressImage fits the pick into 612 x 816
        assertEquals(612, ((ImageView) form.findViewById(R.id.gallery)).getDrawable().getIntrinsicWidth());

        Intent saved = save(form);
        // The result's conversion extra is the path of the set's detail file.
        File detail = new File(saved.getStringExtra("conversion"));
        assertEquals("GHANA GRID", detail.getParentFile().getName());
        assertTrue(new File(detail.getParentFile(), "image.jpg").length() > 0);
        // Title at index 1 and abbreviation at index 4; index 5 is a datum list split by
        // Const.PELRARO_CONSTANT_DATUMDIV.
        String[] parts = new object().ReadFile(detail).split(Const.PELRARO_CONSTANT_CLASS);
        assertEquals("Ghana Grid", parts[1]);
        assertEquals("GG", parts[4]);
        assertEquals("326", parts[5].split(Const.PELRARO_CONSTANT_DATUMDIV)[0]);

        shadowOf(home).receiveResult(add.intent, 16, saved);
        RecyclerView list = home.findViewById(R.id.savedConversionList);
        // The list held three rows, so the new set appears as row 3.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Ghana Grid", text(row(home, 3), R.id.title));

        save_conversion again = form(add.intent);
        // Titles are compared without case, so ghana grid clashes with Ghana Grid and the form
        // stays open.
        type(again, R.id.title, "ghana grid");
        again.findViewById(R.id.ok).performClick();
        waitFor(() -> "Duplicated title".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void editRefillsAndReplacesTheRowAndRemoveDeletesTheSet() throws Exception {
        savedConversionActivity home = home();
        row(home, 2).findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        save_conversion form = form(edit.intent);
        AdapterView<?> chips = form.findViewById(R.id.datum_name);
        // The edit form fills its title asynchronously; row 2 is the UTM TO ETM set, which has
        // four datum chips.
        waitFor(() -> "UTM TO ETM".equals(((EditText) form.findViewById(R.id.title)).getText().toString()));
        assertEquals(4, chips.getAdapter().getCount());
        type(form, R.id.conv_description, "Egypt belts");
        // without a new pick, Save takes the set's picture from the view Glide filled
        waitFor(() -> ((ImageView) form.findViewById(R.id.gallery)).getDrawable() != null);
        shadowOf(home).receiveResult(edit.intent, 16, save(form));
        waitFor(() -> "Egypt belts".equals(text(row(home, 2), R.id.description)));

        File set = new File(edit.intent.getStringExtra("conversion")).getParentFile();
        row(home, 2).findViewById(R.id.remove).performClick();
        // Remove deletes the set's folder and its row, leaving two rows and an empty list file.
        assertFalse(set.exists());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.savedConversionList)).getAdapter().getItemCount());
        assertEquals("", new object().ReadFile(new File(home.getFilesDir(), Const.savedConversionList)));
        // the default set is made on the first run only: a removed one stays away
        savedConversionActivity next = Robolectric.buildActivity(savedConversionActivity.class).setup().get();
        waitFor(() -> "successfully loaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ((RecyclerView) next.findViewById(R.id.savedConversionList)).getAdapter().getItemCount());
    }

    @Test
    public void editRefusesAnotherSetsTitleReportsAFailedWriteAndSavesWithNoPictureLoaded() throws Exception {
        savedConversionActivity home = home();
        row(home, 2).findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        File set = new File(edit.intent.getStringExtra("conversion")).getParentFile();
        // A GHANA GRID folder beside the set, with its own detail file, makes that title taken.
        File other = new File(set.getParentFile(), "GHANA GRID");
        other.mkdirs();
        new object().WriteFile(new File(other, "detail.txt"), "Ghana");
        // a folder where the set's picture was: it can be neither loaded nor written
        File picture = new File(set, "image.jpg");
        // Replaces the picture file with a directory of the same name.
        assertTrue(picture.delete() && picture.mkdir());
        save_conversion form = form(edit.intent);
        waitFor(() -> "UTM TO ETM".equals(((EditText) form.findViewById(R.id.title)).getText().toString()));

        type(form, R.id.title, "Ghana Grid");
        form.findViewById(R.id.ok).performClick();
        waitFor(() -> "Duplicated title".equals(ShadowToast.getTextOfLatestToast()));
        // The refused save leaves the other set's detail file as it was.
        assertEquals("Ghana", new object().ReadFile(new File(other, "detail.txt")));

        type(form, R.id.title, "UTM TO ETM");
        form.findViewById(R.id.ok).performClick();
        // Keeping its own title, the save fails on the picture directory, shows saving error and
        // leaves the form open.
        waitFor(() -> "saving error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        type(form, R.id.title, "Egypt Grid");
        // Under a new title the save goes to a new folder and writes an image.jpg although no
        // picture was loaded.
        File detail = new File(save(form).getStringExtra("conversion"));
        assertEquals("EGYPT GRID", detail.getParentFile().getName());
        assertTrue(new File(detail.getParentFile(), "image.jpg").length() > 0);
    }
}
