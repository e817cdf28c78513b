/*
 * Shows a splash with a short dot animation only on first launch, using an app.txt file in
 * internal storage as the marker. On first launch onCreate creates the file and starts
 * welcomeUpdate, which adds one dot per second for four seconds; unless the screen has been left,
 * it then opens savedConversionActivity through setActivity. On later launches setActivity runs at
 * once. The run flag, cleared on back press or destruction, is read by the background loop so the
 * task can cancel itself.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class welcome extends Activity {

    private File file;
    /**
     * Cleared by onBackPressed and onDestroy so the background loop can cancel itself and a
     * destroyed screen opens no next screen.
     */
    private boolean run = true;
    private TextView loadingText;

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        // The marker lives in app-private storage, so clearing app data brings the animation back.
        file = new File(getFilesDir(), "app.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
                new welcomeUpdate().execute();
            } catch (IOException e) {
            }
        } else
            setActivity();
    }

    private class welcomeUpdate extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {

            // The text view is looked up here on the UI thread; onProgressUpdate appends to it
            // later.
            loadingText = (TextView) findViewById(R.id.load);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Four passes of one second each give about four seconds and four dots.
                for (int i = 0; i < 4; i++) {
                    publishProgress(".");
                    Thread.sleep(1000);
                    if (!run) {
                        // cancel(true) interrupts this thread, so the next sleep throws and
                        // control jumps to the catch. onCancelled then runs instead of
                        // onPostExecute and finishes the activity.
                        cancel(true);
                    }
                }

                file.createNewFile();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finish();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Appends one dot for each publishProgress call and ignores the value passed.
            loadingText.append(".");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The flag is checked again because it may have been cleared after the loop's last
            // check.
            if (run)
                setActivity();
        }
    }

    private void setActivity() {

        Class<?> cls;
        try {
            // The next activity is loaded by name; a missing class is rethrown as an error, which
            // crashes the app rather than leaving it on the splash.
            cls = Class.forName("pelraro.survey.ntm_utm.savedConversionActivity");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        startActivity(new Intent(this, cls));
        // finish removes the splash, so the back key does not return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        run = false;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        run = false;
        super.onDestroy();
    }
}
