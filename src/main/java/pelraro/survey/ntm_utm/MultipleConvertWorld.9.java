/*
 * Converts lists of latitude and longitude values between two text formats, loads coordinate
 * columns from .txt, .csv or .xls files into the UTM, WGS or NTM input groups, and writes edited
 * columns back out. Each long job runs in its own AsyncTask: onPreExecute disables input or shows
 * a dialog, doInBackground does the work and returns null on success or a message on failure, and
 * onPostExecute restores the screen and updates the fields. The tasks share activity state: decDeg
 * records which format the lat and lon fields hold, sw records the group last brought forward with
 * swap, and getpath holds the last file path used successfully.
 */
package pelraro.survey.ntm_utm;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class MultipleConvertWorld extends AppCompatActivity
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * path_utm, path_wgs and path_ntm show the last file path for their group, and dms shows a
     * label that alternates between "DEC" and "D.M.S" together with decDeg.
     */
    private TextView
            path_utm,
            path_wgs,
            dms,
            ntm,
            path_ntm,
            utm;

    private EditText
            lat, lon,
            utm_easting, utm_northing, utmzone,
            ntm_easting, ntm_northing;
    private ImageView menu_convert;
    private ProgressBar prgDeg;
    /**
     * Set only after a file has been opened or saved without error.
     */
    private String getpath;
    private object obj;
    /**
     * True while lat and lon hold decimal values; ConvertTask flips it, FileOpenTask sets it from
     * the file content, and FileSaveTask reads it to choose a column separator.
     */
    private boolean decDeg = true;
    /**
     * Replaced with the datum of each successful save; until then it holds "utm".
     */
    private String whichDatum = "utm";
    private StringBuilder sb;
    /**
     * Records the group chosen by the last swap call: 1 for UTM, 2 for WGS, 3 for NTM, and 0
     * before any.
     */
    private int sw = 0;

    /**
     * Gaining focus brings the NTM group forward with swap(2, 0); losing focus changes nothing.
     */
    class NtmFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                swap(2, 0);
                sw = 3;
            }
        }
    }

    /**
     * Does the same as NtmFocusListener but passes 1 as the second swap argument.
     */
    class NtmEastingFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                swap(2, 1);
                sw = 3;
            }
        }
    }

    /**
     * Converts every line of the lat and lon fields in the direction given by decToDms, one input
     * line to one output line. Results are built in latOutput and lonOutput and written back only
     * when doInBackground returns null. A non-empty toggleMarker flips decDeg and the dms label
     * after the run.
     */
    class ConvertTask extends AsyncTask<Void, Integer, String> {
        private final boolean decToDms;
        private final String toggleMarker;
        String[] lat1;
        String[] lon1;
        StringBuilder lonOutput;
        StringBuilder latOutput;
        boolean start;
        int latCount, lonCount;

        ConvertTask(boolean decToDms, String toggleMarker) {
            this.decToDms = decToDms;
            this.toggleMarker = toggleMarker;
            lat1 = null;
            lon1 = null;
            lonOutput = new StringBuilder();
            latOutput = new StringBuilder();
            start = false;
            latCount = 0;
            lonCount = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            menu_convert.setEnabled(false);
            menu_convert.setAlpha(130);
            prgDeg.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            prgDeg.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                String lat_str = lat.getText().toString();
                String lon_str = lon.getText().toString();

                // A blank field gives count 0 and leaves its array null, text without a newline
                // gives one entry, and anything else is split. For example, "1.5\n2.5\n" becomes
                // two entries, because String.split drops trailing empty strings.
                if (lat_str.trim().isEmpty()) {
                    latCount = 0;
                } else if (!lat_str.contains("\n")) {
                    latCount = 1;
                    lat1 = new String[1];
                    lat1[0] = lat_str;
                } else {
                    lat1 = lat_str.split("\n");
                    latCount = lat1.length;
                }

                if (lon_str.trim().isEmpty()) {
                    lonCount = 0;
                } else if (!lon_str.contains("\n")) {
                    lonCount = 1;
                    lon1 = new String[1];
                    lon1[0] = lon_str;
                } else {
                    lon1 = lon_str.split("\n");
                    lonCount = lon1.length;
                }

                // The loop runs to the longer of the two lists, and each list is guarded by its
                // own length. With 3 latitude lines and 5 longitude lines there are 5 passes, and
                // latitude is converted only in passes 0 to 2.
                if (lonCount > latCount) {
                    latCount = lonCount;
                }

                // The bar's maximum equals the line count, and publishProgress(i) runs at the
                // start of each pass, so the last value shown is count - 1.
                prgDeg.setMax(latCount);

                if (decToDms) {
                    if (latCount > 0) {
                        for (int i = 0; i < latCount; i++) {
                            publishProgress(new Integer(i));

                            if (lon1 != null && i < lon1.length) {
                                // The three parts of the result are joined with commas, one line
                                // per input: parts "12", "30" and "0" give "12,30,0\n".
                                String dms[] = DEC_DMS_CONVERT(lon1[i]);

                                lonOutput.append(new StringBuffer().
                                        append(dms[0] + ",").
                                        append(dms[1] + ",").
                                        append(dms[2]).
                                        toString() + "\n");
                            }

                            if (lat1 != null && i < lat1.length) {
                                String dms[] = DEC_DMS_CONVERT(lat1[i]);
                                latOutput.append(new StringBuffer().
                                        append(dms[0] + ",").
                                        append(dms[1] + ",").
                                        append(dms[2]).
                                        toString() + "\n");
                            }
                        }
                    } else {
                        // Both fields blank means nothing to convert, so the non-null result makes
                        // onPostExecute show the error toast and leave the fields as they were.
                        return "empty";
                    }
                } else {
                    String val;

                    if (latCount > 0) {
                        for (int i = 0; i < latCount; i++) {

                            publishProgress(new Integer(i));

                            if (lat1 != null && i < lat1.length) {
                                val = DMS_DEC_CONVERT(lat1[i]);
                                // A result that starts with "minutes" is taken as an error
                                // message, so the task stops early and neither field is changed.
                                if (val.startsWith("minutes")) {
                                    return val;
                                } else {
                                    latOutput.append(new StringBuffer()
                                            .append(val)
                                            .append("\n")
                                            .toString()
                                    );
                                }
                            }

                            if (lon1 != null && i < lon1.length) {
                                val = DMS_DEC_CONVERT(lon1[i]);
                                if (val.startsWith("minutes")) {
                                    return val;
                                } else {
                                    lonOutput.append(new StringBuffer()
                                            .append(val)
                                            .append("\n")
                                            .toString()
                                    );
                                }
                            }
                        }
                    } else {
                        return "empty string";
                    }
                }

            } catch (Exception e) {
                // Any exception ends the task, and its message becomes the result that marks
                // failure.
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            prgDeg.setVisibility(ProgressBar.GONE);
            menu_convert.setEnabled(true);
            menu_convert.setAlpha(255);

            // The flip depends only on toggleMarker, not on whether the conversion succeeded.
            if (!toggleMarker.isEmpty()) {
                if (decDeg) {
                    decDeg = false;
                    dms.setText("DEC");
                } else {
                    decDeg = true;
                    dms.setText("D.M.S");
                }
            }

            if (s == null) {
                // Trimming removes the newline that follows the last converted line.
                lon.setText(lonOutput.toString().trim());
                lat.setText(latOutput.toString().trim());

            } else {
                showToast("switching error");
            }

        }

        class ToggleClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Passes false and the clicked view's id to the two-argument menu_convert.
                menu_convert(false, v.getId());
            }
        }

        class ConvertClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Uses the one-argument menu_convert with the clicked view's id.
                menu_convert(v.getId());
            }
        }

        // Marks the tapped image of the secondary list as the active one
        class ImageSelectListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The clicked view's id is used directly as the index into mSecondaryImageViews,
                // and currentImageIndex is that id plus 3: id 2 gives 5.
                activeCircleId = 0;
                int id = v.getId();
                selectedCircleId = id;
                activeCircleId = id;
                currentImageIndex = activeCircleId + 3;
                drawCircleIndicator((ImageView) mSecondaryImageViews.get(selectedCircleId), 2);
            }
        }

        // Marks the tapped image of the primary list as the active one
        class PrimaryImageSelectListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Follows ImageSelectListener step for step but looks the view up in mImageViews
                // and passes 1 to drawCircleIndicator.
                activeCircleId = 0;
                int id = v.getId();
                selectedCircleId = id;
                activeCircleId = id;
                currentImageIndex = activeCircleId + 3;
                drawCircleIndicator((ImageView) mImageViews.get(selectedCircleId), 1);
            }
        }
    }

    /**
     * Reads three column values from one file and puts them into the group chosen by which: -2 for
     * UTM, -1 for WGS, and 0 or more for NTM. The file path is recorded with a label for that
     * group before the fields are filled.
     */
    class FileOpenTask extends AsyncTask<String,Void,String>{
        private final String path;
        private final int which;
        ProgressDialog progress;
        String error = "";
        String label;
        /**
         * Starts as three empty strings, so a path with another extension reads nothing and the
         * target fields are cleared.
         */
        String[] values = new String[]{"","",""};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("opening file in progress");
            progress.setCancelable(true);
            progress.show();
        }

        FileOpenTask(String path, int which){
            this.path = path;
            this.which = which;
            progress = new ProgressDialog(MultipleConvertWorld.this);
        }

        @Override
        protected String doInBackground(String[] p) {
            try{
                File file = new File(path);
                // The extension check is case-sensitive, so a path ending in ".TXT" is not read,
                // yet it still counts as a success with empty values.
                if(path.endsWith(".txt") || path.endsWith(".csv")){
                    values = obj.read(file);
                }
                if(path.endsWith(".xls")){
                    values = new excel().read(new File(path));
                }

                // Const.utm is the default label, so which values below -2 also get it, although
                // onPostExecute fills no fields for them.
                label = Const.utm;

                if(which == -1){ label = Const.wgs;}
                if(which > -1){ label = Const.ntm;}

                // Runs only when reading did not throw, so failed files are never recorded.
                saveToRecent(path,label);
            }catch(Exception e){
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();

            if(s != null){
                showToast("file reading error");
            }else {

                try{
                    getpath = path;

                    if(which == -2){
                        // For UTM the three values go to easting, northing and zone, in that
                        // order.
                        utm_easting.setText(values[0].trim());
                        utm_northing.setText(values[1].trim());
                        utmzone.setText(values[2].trim());
                        path_utm.setText(getpath);

                        swap(0,0);
                        sw = 1;
                    }
                    if(which == -1){
                        // For WGS the first value goes to longitude and the second to latitude,
                        // and any third value is ignored.
                        lon.setText(values[0].trim());
                        lat.setText(values[1].trim());

                        // A comma in the longitude text matches the "d,m,s" form that ConvertTask
                        // writes, so decDeg and the label are set the same way ConvertTask sets
                        // them after converting to that form.
                        if(values[0].contains(",")){
                            decDeg = false;
                            dms.setText("DEC");
                        }else{
                            decDeg = true;
                            dms.setText("D.M.S");
                        }
                        path_wgs.setText(getpath);
                        swap(1, 0);
                        sw = 2;
                    }
                    if(which > -1){
                        // The NTM group is brought forward before its fields are filled.
                        swap(2, 0);
                        sw = 3;
                        ntm_easting.setText(values[0].trim());
                        ntm_northing.setText(values[1].trim());
                        path_ntm.setText(getpath);
                    }
                }catch(Exception e){
                    // Catches errors such as reading fewer values than the code indexes, so the
                    // activity keeps running.
                    showToast("unexpected error");
                }
            }
        }

    }

    /**
     * Saves three columns held in content, which are separated by a marker string. joinCord first
     * turns the columns into one text row per line; then txt() or excel() writes it, depending on
     * extension. The message stored in saved is shown when the task finishes.
     */
    class FileSaveTask extends AsyncTask<String, String, String> {
        String label;
        ProgressDialog progress;
        private final String content;
        private final String path;
        private final String datum;
        private final String extension;
        private String txt;
        String saved;
        StringBuilder output;

        FileSaveTask(String content, String path, String datum, String extension) {
            this.content = content;
            this.path = path;
            this.datum = datum;
            this.extension = extension;

            progress = new ProgressDialog(MultipleConvertWorld.this);
            saved = "Not saved";
            output = new StringBuilder();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Saving file in progress");
            progress.setCancelable(false);
            progress.show();
        }

        // Joins the three newline-separated columns into one row per line
        private String joinCord() {
            txt = content;
            // content must contain the marker at least twice, or reading xyz[2] throws. Because
            // split drops trailing empty strings, an empty last column also throws. The exception
            // message ends up in saved.
            String[] xyz = txt.split("VLONNDEMUPDATEDEMSVLONN");
            String[] Northing = {xyz[0]};
            String[] Easting = {xyz[1]};
            String[] Height = {xyz[2]};
            String X, Y, Z;

            if (xyz[0].contains("\n")) {
                Northing = xyz[0].split("\n");
            }
            if (xyz[1].contains("\n")) {
                Easting = xyz[1].split("\n");
            }
            if (xyz[2].contains("\n")) {
                Height = xyz[2].split("\n");
            }

            // The row count is that of the longest column, and any cell a shorter column lacks
            // becomes a single space. With 3 northings, 2 eastings and 1 height, the third row is
            // "n3, , ".
            int len = Northing.length;

            if (len < Easting.length) {
                len = Easting.length;
            }

            if (len < Height.length) {
                len = Height.length;
            }

            for (int i = 0; i < len; i++) {
                X = " ";
                Y = " ";
                Z = " ";
                if (i < Northing.length) {
                    X = Northing[i];
                }
                if (i < Easting.length) {
                    Y = Easting[i];
                }
                if (i < Height.length) {
                    Z = Height[i];
                }

                if (path.endsWith(".txt") || path.endsWith(".csv")) {
                    // A WGS value in "d,m,s" form already contains commas, so when decDeg is false
                    // for WGS the columns are split by "__" instead.
                    if (decDeg || !datum.equals("wgs")) {
                        output.append(new StringBuffer()
                                .append(X + ",")
                                .append(Y + ",")
                                .append(Z)
                                .toString() + "\n");
                    } else {
                        output.append(new StringBuffer()
                                .append(X + "__")
                                .append(Y + "__")
                                .append(Z)
                                .toString() + "\n");
                    }
                }
                if (path.endsWith(".xls")) {
                    // Rows for .xls always use "__", which is the separator excel() splits on.
                    output.append(new StringBuffer()
                            .append(X + "__")
                            .append(Y + "__")
                            .append(Z)
                            .toString() + "\n");
                }
            }
            // The joined rows replace txt, which txt() and excel() then write; the returned empty
            // string is not used.
            txt = output.toString();
            return "";
        }

        private void excel() {
            try {
                String[] data = {txt};
                // A row without "__" leaves its spreadsheet row empty, and row and column indexes
                // follow line and field order.
                if (txt.contains("\n")) {
                    data = txt.split("\n");
                }

                excel xls = new excel();
                xls.initialise(datum + "_coordinates");

                String[] col;
                // Replaces everything after the last dot with ".xls". A path with no dot makes
                // substring throw, and the exception is stored in saved.
                String path1 = path.substring(0, path.lastIndexOf("."));

                File xlsFile = new File(path1 + ".xls");

                for (int i = 0; i < data.length; i++) {

                    xls.row(i);
                    if (data[i].contains("__")) {
                        col = data[i].split("__");
                        for (int j = 0; j < col.length; j++) {
                            xls.cell(col[j], j);
                        }
                    }
                }

                saved = xls.save(xlsFile);
                // Records the path as given, not the rebuilt .xls path.
                saveToRecent(path, datum);
            } catch (Exception e) {
                saved = e.getMessage();
            }
        }

        private void txt() {
            try {
                // Writes the joined rows to path, and saved takes whatever message WriteFile
                // returns.
                saved = obj.WriteFile(new File(path), txt);
                saveToRecent(path, datum);
            } catch (Exception e) {
                saved = e.getMessage();
            }
        }

        @Override
        protected String doInBackground(String[] strings) {
            try {
                joinCord();
                // extension is matched exactly; any other value writes nothing, so saved keeps
                // "Not saved".
                if (extension.equals("txt") || extension.equals("csv")) {
                    txt();
                }
                if (extension.equals("xls")) {
                    excel();
                }

            } catch (Exception e) {
                saved = e.getMessage();
            }
            // The result is always null, so the outcome reaches the user only through the saved
            // message.
            return null;
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            // Nothing is published during a save, so this only calls super.
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();
            try {
                if (s != null) {
                    showToast(s);
                } else {
                    getpath = path;

                    // UTM and WGS need an exact datum match, but NTM matches any datum that starts
                    // with Const.ntm.
                    if(datum.equals(Const.utm)){
                        swap(0,0);
                        sw = 1;
                        path_utm.setText(getpath);
                    }
                    if (datum.equals(Const.wgs)) {
                        swap(1, 0);
                        sw = 2;
                        path_wgs.setText(getpath);
                    }
                    if (datum.startsWith(Const.ntm)) {
                        swap(2, 0);
                        sw = 3;
                        path_ntm.setText(getpath);
                    }
                    whichDatum = datum;
                    showToast(saved);
                }
            } catch (Exception e) {
                showToast("file writing error");
            }
        }
    }

}
