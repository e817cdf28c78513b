package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void launcherShowsWelcomeAndDotsAppear() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pelraro.survey.ntm_utm");
        assertEquals(welcome.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(welcome.class, launch).setup().get();
        TextView load = activity.findViewById(R.id.load);
        String before = load.getText().toString();
        for (int i = 0; i < 30 && load.getText().toString().equals(before); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(load.getText().toString().endsWith("."));
    }
}
