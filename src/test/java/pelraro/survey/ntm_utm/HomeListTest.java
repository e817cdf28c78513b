/*
 * Exercises the home screen, savedConversionActivity, which asks for storage permission on start
 * and then fills a RecyclerView of converters and saved sets. Shared helpers grant that
 * permission, poll the main looper until background work lands, lay rows out so they can be found
 * by position, and report which activity a tap starts. DatumTest reuses waitFor. The tests cover
 * the default rows and their stored files, the theme toggle that recreates the screen and frees
 * its connectivity receiver, and asking again after the permission rationale.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    /** Polls the main looper until cond holds (AsyncTasks run on real threads). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        // Tries up to 100 times, 50 ms apart (about 5 s), idling the main looper after each sleep
        // so results posted by background threads are applied. The final assert fails the test if
        // cond never held.
        for (int i = 0; i < 100 && !cond.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.call());
    }

    /** Starts the home screen and answers its storage request as a user who allows it. */
    static savedConversionActivity home() throws Exception {
        return home(Robolectric.buildActivity(savedConversionActivity.class).setup());
    }

    static savedConversionActivity home(ActivityController<savedConversionActivity> screen) throws Exception {
        savedConversionActivity home = screen.get();
        // The screen must have asked for WRITE_EXTERNAL_STORAGE first. Granting it on the
        // application and then passing a result of 0, PERMISSION_GRANTED, acts as a user who
        // allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        shadowOf(home).getNextStartedActivity(); // the system's permission screen
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        RecyclerView list = home.findViewById(R.id.savedConversionList);
        // More than two items means the two built-in converter rows plus at least one saved set
        // have loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        return home;
    }

    static View row(Activity home, int position) {
        RecyclerView list = home.findViewById(R.id.savedConversionList);
        // Measuring with unspecified specs and a 4000 px tall layout makes the manager bind enough
        // rows. findViewByPosition returns null for a position that was not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The class a tap starts. */
    static String started(Activity home, Callable<?> tap) throws Exception {
        tap.call();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeListsConvertersAndTheDefaultSet() throws Exception {
        savedConversionActivity home = home();
        assertEquals("COORDINATE CONVERTER", text(row(home, 0), R.id.title));
        assertEquals("UTM TO NTM", text(row(home, 1), R.id.title));
        // Row 1, a built-in converter, hides its edit control, while row 2, a saved set, shows its
        // remove control.
        assertEquals(View.GONE, ((View) row(home, 1).findViewById(R.id.edit).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) row(home, 2).findViewById(R.id.remove).getParent()).getVisibility());
        assertEquals("UTM TO ETM", text(row(home, 2), R.id.title));
        assertEquals("Egypt", text(row(home, 2), R.id.sub_title));
        // The default UTM TO ETM set has its own folder with a non-empty image.jpg and a
        // detail.txt whose first field is that image's path.
        File set = new object(home).getAppFolder("COORDINATE CONVERSION/CUSTOM/UTM TO ETM");
        assertTrue(new File(set, "image.jpg").length() > 0);
        String[] detail = new object().ReadFile(new File(set, "detail.txt")).split(Const.PELRARO_CONSTANT_CLASS);
        assertEquals(new File(set, "image.jpg").toString(), detail[0]);
        // Field 5 of the details, cut at DETAIL and split at DATUMDIV, has the same 9-field shape
        // DatumTest reads from the datum dialog. Its first field indexes R.array.datumDetails,
        // whose entry split at VL holds the datum name at position 1, and its field 5 is the zone.
        String[] datum = detail[5].split(Const.PELRARO_CONSTANT_DETAIL)[0].split(Const.PELRARO_CONSTANT_DATUMDIV);
        assertEquals(9, datum.length);
        String[] crs = home.getResources().getStringArray(R.array.datumDetails)[Integer.parseInt(datum[0])].split(Const.VL);
        assertEquals("Egypt 1907 / Red Belt", crs[1]);
        assertEquals("36N", datum[5]);

        assertEquals("pelraro.survey.ntm_utm.MultipleConvertWorld",
                started(home, () -> row(home, 0).findViewById(R.id.lm).performClick()));
        assertEquals("pelraro.survey.ntm_utm.MultipleConvert",
                started(home, () -> row(home, 1).findViewById(R.id.lm).performClick()));
        // Opening a saved set starts its activity only after background work, so this tap waits
        // until a started activity is queued before reading it.
        assertEquals("pelraro.survey.ntm_utm.MultipleConvertCustom", started(home, () -> {
            row(home, 2).findViewById(R.id.lm).performClick();
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            return null;
        }));
    }

    @Test
    public void themeToggleRewritesThemeFileAndRecreates() throws Exception {
        ActivityController<savedConversionActivity> screen = Robolectric.buildActivity(savedConversionActivity.class).setup();
        savedConversionActivity old = home(screen);
        // The screen must first hold exactly one connectivity receiver. After the toggle and an
        // idle it holds none, so the old screen has released it.
        waitFor(() -> receivers(old) == 1);
        old.findViewById(R.id.theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, receivers(old));
        // The toggle writes light to Theme.txt. screen.get() is read after each toggle, and its
        // root background must follow the theme: FAFAFA for light and 263238 after toggling back.
        assertEquals("light", new object().ReadFile(new File(screen.get().getFilesDir(), "Theme.txt")));
        assertEquals(0xFFFAFAFA, background(screen.get()));
        screen.get().findViewById(R.id.theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF263238, background(screen.get()));
    }

    /** Connectivity receivers the screen has registered and not yet released. */
    static long receivers(Activity screen) {
        // Compares the receiver's activity field by identity, so receivers held by other screen
        // instances are not counted.
        return shadowOf(screen.getApplication()).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver
                instanceof ConnectivityChangeReceiver && ((ConnectivityChangeReceiver) w.broadcastReceiver).activity == screen).count();
    }

    @Test
    public void okOnTheStorageRationaleAsksAgain() throws Exception {
        savedConversionActivity home = Robolectric.buildActivity(savedConversionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        // With the rationale flag set, a denial makes the screen show its rationale dialog.
        // Pressing OK must issue a new request, which getLastRequestedPermission reports as a
        // different object.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        home.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());
    }

    static int background(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Reads the colour of the layout root, the first child of android.R.id.content. It throws
        // ClassCastException if that background is not a plain ColorDrawable.
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }
}
