/*
 * Robolectric tests of the welcome screen. On a first launch it is the manifest's launcher and its
 * load text gains dots over time. Once a file named app.txt exists in the files directory, it
 * opens savedConversionActivity at once and finishes.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void launcherShowsWelcomeAndDotsAppear() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pelraro.survey.ntm_utm");
        assertEquals(welcome.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(welcome.class, launch).setup().get();
        TextView load = activity.findViewById(R.id.load);
        // The dots appear over time, so the condition is handed to HomeListTest.waitFor instead of
        // being asserted once.
        HomeListTest.waitFor(() -> load.getText().toString().endsWith("."));
    }

    @Test
    public void laterLaunchesOpenTheHomeListAtOnce() throws Exception {
        // The empty app.txt marks an earlier launch; only its presence matters, since nothing is
        // written to it.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.txt").createNewFile();
        Activity activity = Robolectric.buildActivity(welcome.class).setup().get();
        assertEquals(savedConversionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
