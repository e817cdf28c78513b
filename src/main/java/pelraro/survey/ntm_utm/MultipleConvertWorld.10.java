/*
 * Batch coordinate conversion screen that reads newline-separated coordinate columns from its text
 * fields and converts each line between UTM, WGS 84 geographic and a fixed local grid (the EPSG
 * code in ntmcode). The work runs on a background task, and the results are written into the other
 * fields. The field sw records which system holds the input, and it decides both the conversion
 * path in ComputeTask and which fields onPostExecute fills. LoadRecentTask restores the last saved
 * input set and the stored datum number, setting sw and decDeg so that a later ComputeTask reads
 * the right fields. Without Const.subscribe only two lines are converted, and results from WGS 84
 * or local grid input are not shown.
 */
package pelraro.survey.ntm_utm;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class MultipleConvertWorld extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Input mode: 0 until data is restored, 1 for UTM input, 2 for WGS 84, 3 for the local grid;
     * ComputeTask treats any value above 2 as local grid input.
     */
    private int sw = 0;
    private TextView dms, utm, ntm, path_utm, path_ntm, path_wgs;
    private EditText utm_easting, utm_northing, ntm_northing, ntm_easting, utmzone, lon, lat;
    private ProgressBar p, prg;
    private ImageView menu_convert;
    /**
     * Zone number joined to its hemisphere letter for the last point zoned in fromLatLonToUTM,
     * such as the default 32N.
     */
    private String getpath, utm_zoneHem = "32N";
    /**
     * True when lat/lon text holds decimal degrees; false makes fromLatLonToUTM convert DMS text
     * first and makes onPostExecute redisplay results in DMS.
     */
    private boolean decDeg = true;
    /**
     * Receives one zone line per converted point; it is recreated at the start of every
     * ComputeTask run, so zones never carry over between runs.
     */
    private StringBuilder utm_zoneHem1;
    private int datumNo;
    private object obj;
    private String ntmcode = "EPSG:26392";


    /**
     * Converts every input line off the UI thread, collects the outputs in the builders below and
     * hands them to onPostExecute, which fills the fields only when doInBackground returned null.
     */
    class ComputeTask extends AsyncTask<String, Integer, String> {
        String utmcode = "EPSG:32632";

        /**
         * Placeholder zone list; in mode 1 it is replaced by the zone lines typed into utmzone,
         * indexed in step with the coordinate lines.
         */
        String[] utmcodeArray = {utmcode, utmcode}, transformed, transformedAlt, zeroPair = {"0", "0"};
        double[] bandBounds = {2.3, 6.3, 10.3, 14.3};
        double[] bandSteps = {4, 14};


        String error = "", out_bound = "";
        /**
         * Each builder gets one value plus a newline per line. eastingOut and northingOut hold WGS
         * 84 results in mode 1 but UTM results in modes 2 and 3, and the ntm builders hold WGS 84
         * results in mode 3.
         */
        StringBuilder eastingOut = new StringBuilder(), northingOut = new StringBuilder(), ntmEastingOut = new StringBuilder(), ntmNorthingOut = new StringBuilder();
        String[] lon1 = null, lat1 = null;
        /**
         * Counts of northing and easting lines set by OrganiseText; only the smaller count is
         * processed.
         */
        int lineCount = 0, lonLineCount = 0, proj = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The menu stays disabled and dimmed while the task runs, so no second conversion can
            // start; onPostExecute restores it.
            menu_convert.setEnabled(false);
            menu_convert.setAlpha(130);
            prg.setVisibility(View.VISIBLE);

        }


        @Override
        protected String doInBackground(String... params) {
            try {


                utm_zoneHem1 = new StringBuilder();


                if (sw == 1)

                {
                    String utm_northing_value = utm_northing.getText().toString();
                    String utm_easting_value = utm_easting.getText().toString();
                    // One zone per line; line i of the coordinates is converted with zone line i.
                    utmcodeArray = utmzone.getText().toString().trim().split("\n");

                    OrganiseText(utm_northing_value, utm_easting_value);

                }
                if (sw == 2) {
                    OrganiseText(lat.getText().toString(), lon.getText().toString());
                }
                if (sw == 3)
                    OrganiseText(ntm_northing.getText().toString(), ntm_easting.getText().toString());


                //number of lines
                if (lineCount > lonLineCount) lineCount = lonLineCount;

                // After the min above, 3 northings and 2 eastings give lineCount 2, and only the
                // first two pairs are converted.
                prg.setMax(lineCount);

                for (int i = 0; i < lineCount; i++) {

                    if (!Const.subscribe && i > 1) {
                        return "subscribe";
                    }

                    publishProgress(i);

                    // UTM TO WGS 84, NTM
                    if (sw == 1) {

                        utmcode = getDatumCode(utmcodeArray[i]);
                        // Easting goes in the longitude slot and northing in the latitude slot,
                        // matching the x, y order of the transform call.
                        transformed = transform(true, lon1[i], lat1[i], utmcode, "EPSG:4326");
                        eastingOut.append(transformed[0] + "\n");
                        northingOut.append(transformed[1] + "\n");

                        // The grid values are derived from the WGS 84 values just computed, so the
                        // UTM to grid path always passes through EPSG:4326.
                        transformed = transform(false, transformed[0], transformed[1], "EPSG:4326", ntmcode);
                        ntmEastingOut.append(transformed[0] + "\n");
                        ntmNorthingOut.append(transformed[1] + "\n");
                    }


                    // WGS 84 TO UTM, NTM
                    if (sw == 2) {

                        // Also appends the UTM result and zone; the returned pair is the point in
                        // decimal degrees, which is then sent to the local grid.
                        String[] latlon = fromLatLonToUTM(lat1[i], lon1[i]);
                        transformed = transform(false, latlon[0], latlon[1], "EPSG:4326", ntmcode);
                        ntmEastingOut.append(transformed[0] + "\n");
                        ntmNorthingOut.append(transformed[1] + "\n");

                    }


                    //NTM to WGS 84 and UTM
                    if (sw > 2) {
                        // WGS 84 values from the grid are stored in the ntm builders because
                        // onPostExecute copies those into the lat/lon fields in mode 3.
                        transformed = transform(true, lon1[i], lat1[i], ntmcode, "EPSG:4326");
                        ntmEastingOut.append(transformed[0] + "\n");
                        ntmNorthingOut.append(transformed[1] + "\n");

                        // Only the UTM side effect is used here: values and zone are appended to
                        // eastingOut, northingOut and utm_zoneHem1.
                        fromLatLonToUTM(transformed[0], transformed[1]);

                    }


                }


            } catch (Exception e) {
                // Any failure ends the whole run; onPostExecute maps a message beginning with EPSG
                // to the target not possible toast.
                return e.getMessage();
            }
            return null;
        }

        //organise text to compute task
        private void OrganiseText(String northing, String easting) {
            // Splits each column on newlines and counts its entries; an all-blank column counts 0
            // and leaves its array as it was. For example, "5\n6\n" splits into two entries
            // because split drops trailing empty strings.
            if (northing.trim().isEmpty()) {
                lineCount = 0;
            } else if (!northing.contains("\n")) {
                lat1 = new String[]{northing};
                lineCount = 1;
            } else {
                lat1 = northing.split("\n");
                lineCount = lat1.length;
            }
            if (easting.trim().isEmpty()) {
                lonLineCount = 0;
            } else if (!easting.contains("\n")) {
                lonLineCount = 1;
                lon1 = new String[]{easting};
            } else {
                lon1 = easting.split("\n");
                lonLineCount = lon1.length;
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            // Moves the bar to the index of the line about to be converted.
            prg.setProgress(values[0].intValue());
        }

        // covert latlon to UTM
        private String[] fromLatLonToUTM(String latstr, String lonstr) {

            // latlon starts as the raw text and is overwritten with decimal values in DMS mode. A
            // result of length one carries a DMS parse error string instead of coordinates.
            String[] latlon = new String[]{latstr, lonstr}, emptyreturn;
            if (!decDeg) {
                latstr = DMS_DEC_CONVERT(latstr);
                lonstr = DMS_DEC_CONVERT(lonstr);
                // if parse exception error
                if (latstr.startsWith("err")) {
                    // DMS_DEC_CONVERT signals a parse failure by returning a string that starts
                    // with err, and that string is passed back to the caller.
                    emptyreturn = new String[]{latstr};
                    return emptyreturn;
                }
                if (lonstr.startsWith("err")) {
                    emptyreturn = new String[]{lonstr};
                    return emptyreturn;
                }

                latlon[0] = latstr;
                latlon[1] = lonstr;

            }
            // The zone is chosen from the decimal degrees, and the same latstr, lonstr pair is
            // then transformed.
            String[] zoneInfo = new WgsZoning().get(new Double(latstr), new Double(lonstr));


            // The two zoning parts are joined, for example 32 and N into 32N, and that text picks
            // the EPSG code of the target UTM zone.
            utm_zoneHem = zoneInfo[0] + zoneInfo[1];
            utmcode = getDatumCode(utm_zoneHem);
            utm_zoneHem1.append(utm_zoneHem + "\n");

            String[] utmValues = transform(false, latstr, lonstr, "EPSG:4326", utmcode);
            eastingOut.append(utmValues[0] + "\n");
            northingOut.append(utmValues[1] + "\n");
            return latlon;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                prg.setVisibility(View.GONE);
                menu_convert.setEnabled(true);
                menu_convert.setAlpha(255);

                // Any non-null result means the run failed or stopped, and no field is changed.
                if (result != null) {
                    if (result.equals("subscribe")) {
                        sub_dialog("Oops!! Coordinate transformation for more than two coordinate lines is for premium package.");

                    } else if (result.startsWith("EPSG")) {
                        showToast("Not possible transform to target");
                    } else {
                        showToast("unexpected error");
                    }
                    return;
                } else {


                    // In UTM mode the builders hold WGS 84 values, so eastingOut goes into lat and
                    // northingOut into lon.
                    if (sw == 1) {
                        lat.setText(eastingOut.toString().trim());
                        lon.setText(northingOut.toString().trim());

                        //to keep same type of lat/lon
                        if (!decDeg) deg_dms("", true);


                        String ntmEastingToString = ntmEastingOut.toString().trim();
                        String ntmNorthingToString = ntmNorthingOut.toString().trim();


                        ntm_easting.setText(ntmEastingToString);
                        ntm_northing.setText(ntmNorthingToString);

                    }

                    if (sw == 2) {
                        // In modes 2 and 3 the results are computed but shown only to subscribers.
                        if (!Const.subscribe) {
                            sub_dialog("Oops!! Transformation from WGS 84 is for premium package.");
                            return;

                        } else {
                            utm_easting.setText(eastingOut.toString().trim());
                            utm_northing.setText(northingOut.toString().trim());
                            utmzone.setText(utm_zoneHem1.toString().trim());

                            ntm_easting.setText(ntmEastingOut.toString().trim());
                            ntm_northing.setText(ntmNorthingOut.toString().trim());
                        }

                    }
                    if (sw == 3) {
                        if (!Const.subscribe) {
                            sub_dialog("Oops!! Transformation from a local datum to UTM and WGS 84 is for premium package.");
                            return;
                        } else {

                            utm_easting.setText(eastingOut.toString().trim());
                            utm_northing.setText(northingOut.toString().trim());
                            utmzone.setText(utm_zoneHem1.toString().trim());

                            lat.setText(ntmEastingOut.toString().trim());
                            lon.setText(ntmNorthingOut.toString().trim());
                            //to keep same type of lat/lon
                            if (!decDeg) deg_dms("", true);

                        }

                    }

                }

            } catch (Exception e) {
                showToast("Transformation error");
            }
            // Reached after the result fields are filled and also after the catch branch's toast;
            // the early returns above skip it.
            showToast("Sucessfully transformed.");
        }

        /**
         * Handlers for the activity's other controls, declared inside ComputeTask and wired
         * nowhere in this task.
         */
        class ToggleClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                handleToggle(false, v.getId());
            }
        }

        class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                handleItemClick(v.getId());
            }
        }

        /**
         * Stores the clicked view id as both selectedId and selection, sets pageIndex three past
         * it, and marks the ImageView stored under that id with choice 1.
         */
        class ImageOneClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                selection = 0;
                int id;
                selectedId = id = v.getId();
                selection = id;
                pageIndex = selection + 3;
                setImageChoice((ImageView) imageViews.get(selectedId), 1);
            }
        }


        /**
         * Same as ImageOneClickListener but reads the view from imageViewList and marks it with
         * choice 2.
         */
        class ImageTwoClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                selection = 0;
                int id;
                selectedId = id = v.getId();
                selection = id;
                pageIndex = selection + 3;
                setImageChoice((ImageView) imageViewList.get(selectedId), 2);
            }
        }

    }


    /**
     * Restores the last saved input set into the fields and sets sw and decDeg so that the next
     * ComputeTask reads the matching fields, then loads the saved datum number.
     */
    class LoadRecentTask extends AsyncTask<String, String, String> {
        String[] recentValues = {"", "", ""};
        String datumName = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Looked up here because onPostExecute hides it when loading ends.
            p = (ProgressBar) findViewById(R.id.p);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(1000); // 1 sec delay
                // getRecent must return at least four entries, five for a UTM record: kind, path,
                // easting or longitude, northing or latitude, and zone lines. A shorter array
                // throws inside onPostExecute and shows unexpected error.
                recentValues = getRecent();

            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        /**
         * Reads the saved datum number from datumWORLD.txt in the app files directory. A missing
         * file is created holding 326, and a blank file leaves datumNo unchanged without calling
         * changeDatum. Non-numeric text throws and reaches the unexpected error toast in
         * onPostExecute.
         */
        private void getStr() {
            File file = new File(getFilesDir(), "datumWORLD.txt");
            String text = "";

            if (!file.exists()) {
                datumNo = 326;

                obj.WriteFile(file, datumNo + "");
                changeDatum();
            } else {

                text = obj.ReadFile(file);
                if (!text.trim().isEmpty()) {
                    datumNo = new Integer(text.trim());
                    changeDatum();
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            p.setVisibility(View.GONE);
            if (result != null) {
                showToast("file reading error");
            } else {
                try {
                    if (recentValues[2].trim().split("\n").length < recentValues[3].trim().split("\n").length) {

                    }


                    getStr();


                    // sw is assigned after swap so that the mode matches the restored input set.
                    if (recentValues[0].equals(Const.utm)) {
                        getpath = recentValues[1];
                        utm_easting.setText(recentValues[2]);
                        utm_northing.setText(recentValues[3]);

                        path_utm.setText(recentValues[1]);
                        swap(0, 0);
                        sw = 1;
                        utmzone.setText(recentValues[4]);


                    }
                    if (recentValues[0].equals(Const.wgs)) {
                        getpath = recentValues[1];

                        // A comma in the stored longitude text is taken to mean DMS input, so
                        // decDeg is cleared and the label shows DEC.
                        if (recentValues[2].contains(",")) {
                            decDeg = false;
                            dms.setText("DEC");
                        } else {
                            decDeg = true;
                            dms.setText("D.M.S");
                        }
                        lon.setText(recentValues[2]);
                        lat.setText(recentValues[3]);

                        path_wgs.setText(recentValues[1]);
                        swap(1, 0);
                        sw = 2;

                    }
                    // startsWith, not equals, so any kind text that begins with Const.ntm restores
                    // as grid input.
                    if (recentValues[0].startsWith(Const.ntm)) {
                        getpath = recentValues[1];

                        ntm_easting.setText(recentValues[2]);
                        ntm_northing.setText(recentValues[3]);


                        path_ntm.setText(recentValues[1]);
                        swap(2, 0);
                        sw = 3;

                    }

                } catch (Exception e) {
                    showToast("unexpected error");
                }
            }
        }

    }


}
