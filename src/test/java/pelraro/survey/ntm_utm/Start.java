/*
 * Drives the app through Robolectric: start() launches the launcher activity, then keeps idling
 * the main looper, answers any pending permission request through allow(), and moves to any
 * same-package activity the current screen started. When time runs out, write() renders the last
 * screen and collect() walks its view tree for text. The current screen is the only state carried
 * between steps, and it is passed along as a local.
 */
package pelraro.survey.ntm_utm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Starts the app in its host, Robolectric: the manifest's MAIN/LAUNCHER activity, then each screen it
 * starts, letting the main looper run ("start.seconds", default 6), and writes the screen it reaches to
 * target/start/screen.png and its visible text to target/start/screen.txt. Not part of the test run:
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and launch() then fails on getComponent().
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = launch(intent);
        // Integer.getInteger reads a JVM system property, so the time comes from
        // -Dstart.seconds=N. With N=6 the loop runs for 6000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 6);
        while (System.currentTimeMillis() < end) {
            // Each pass sleeps 100 ms, so 6 s allows at most about 60 passes.
            Thread.sleep(100);
            try {
                // idle() runs every task due on the main looper, so an exception thrown by app
                // code surfaces here. That ends the loop but keeps the last screen for write().
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                System.out.println("The app stopped: " + e);
                break;
            }
            // Permissions are answered before looking for a new screen, so a screen waiting on a
            // grant can go on at the next idle.
            allow(screen);
            // getNextStartedActivity consumes the recorded intent, so each started screen is seen
            // once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents without a component or aimed at another package are dropped, and the current
            // screen stays.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                screen = launch(next);
            }
        }
        write(screen);
    }

    private Activity launch(Intent intent) throws Exception {
        // The component's class is loaded by name, and asSubclass throws ClassCastException if it
        // is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Screen: " + cls.getName());
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // ready to draw.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Answers the screen's permission request as a user who allows it. */
    private void allow(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The last request stays recorded and is seen on every pass. Only its first permission is
        // checked, and 0 is PERMISSION_GRANTED, so a request already granted is not answered
        // again.
        if (request == null || screen.checkSelfPermission(request.requestedPermissions[0]) == 0) return;
        shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so the screen sees every
        // permission granted.
        int[] granted = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private void write(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // A decor view that was never laid out has width 0. It is then sized to 480 by 800 pixels
        // so createBitmap gets a non-zero size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The text file starts with the activity's class name, followed by one line per visible
        // non-empty TextView in tree order.
        try (PrintWriter text = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            text.println(screen.getClass().getName());
            collect(root, text);
        }
        System.out.println("Wrote " + new File(dir, "screen.png").getAbsolutePath());
    }

    private void collect(View view, PrintWriter text) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.println(((TextView) view).getText());
        }
        // The walk is depth-first, with children in index order. Buttons and EditTexts are
        // TextViews, so their text is included.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
