/*
 * Holds the details of a conversion to save (activity, bitmap, title, scope, description) and
 * defines a background task that shows a cancelable "Saving..." spinner while it runs. When the
 * task ends, it dismisses the spinner and shows any non-null result as a long toast.
 * readRecentFile starts that task.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

public class saveConversion {

    private Activity act;
    private String title;
    private String scope;
    private String description;
    private Bitmap bitmap;

    public saveConversion(Activity act,Bitmap bitmap, String title,  String scope, String description) {
        this.act = act;
        this.title=title;
        this.scope=scope;
        this.description=description;
        this.bitmap= bitmap;
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread, so the dialog is shown and
     * dismissed there, around doInBackground.
     */
    class ConversionSaveTask extends AsyncTask<String, Void, String> {
        ProgressDialog progress;
        String[] args = new String[2];
        String statusText;
        object main;

        /**
         * As an inner class, each task is bound to a saveConversion, and its dialog is attached to
         * that instance's activity.
         */
        ConversionSaveTask() {
            progress = new ProgressDialog(act);
            main = new object();
            statusText = "";
            args[0] = "";
            args[1] = "";
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Saving...");
            progress.setCancelable(true);
            progress.show();
        }

        protected String doInBackground(String... voids) {

            return null;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            // A null result only dismisses the spinner and shows no toast.
            if(result!=null) {
                showToast(result);
            }
        }

    }

    private void readRecentFile() {
        //execute this asynchronously
        ConversionSaveTask read = new ConversionSaveTask();
        int android_version = android.os.Build.VERSION.SDK_INT;
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
        // used there to let this task run alongside others.
        if (android_version >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            read.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            read.execute();
        }
    }
    private void showToast(String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
    }

}
