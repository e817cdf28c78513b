/*
 * Converts lists of coordinates, one value per line, between UTM, WGS84 latitude/longitude and one
 * or more local datum rows, keeping every field in step. ReadDatumsTask loads the saved datum
 * list, adds a row for each extra datum and records the first datum's index and code.
 * CoordinateConvertTask picks its source from datum_to_change (1 for UTM, 2 for WGS84,
 * last_datum_index+3 for the local row) and routes each line through WGS84. It writes results back
 * to the fields and passes the other datum rows to transformRow. ConvertRowsTask fills a single
 * row from the WGS84 fields. All tasks share idCodes, lat_list/lon_list, prg and
 * confirm_close_button, which stays disabled while a conversion runs.
 */
package pelraro.survey.ntm_utm;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;

/**
 * Activity acting as its own click and popup-menu listener; the nested tasks and listeners below
 * read and write its fields directly rather than receiving them as parameters.
 */
public class MultipleConvertWorld extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener{

    //define views
    private EditText utmzone;
    /**
     * WGS84 latitude and longitude lists, one value per line; the conversion tasks split them on
     * newlines and pair lines by their index.
     */
    private EditText lat;
    private EditText lon;
    /**
     * UTM easting and northing lists, paired line by line with the zone labels in utmzone; they
     * are rewritten whenever the source is WGS84 or the local row.
     */
    private EditText utm_easting;
    private EditText utm_northing;

    // Reads the other local datums from the saved datum file and adds a row for each of them.
    class ReadDatumsTask extends AsyncTask<String, String, String> {
        /**
         * Comma-separated entries from the datum file; entry 0 is parsed as an index into
         * R.array.datumDetails, and every later entry becomes an added row.
         */
        String[] datums;
        private final boolean is_utm;
        private final int datum_index;
        private final String[] values;
        ProgressDialog progressDialog;

        /**
         * When is_utm is false, onPostExecute copies values into the row at datum_index: values[1]
         * is the label, values[2] the latitude and values[3] the longitude.
         */
        ReadDatumsTask(boolean is_utm, int datum_index, String[] values){
            this.is_utm = is_utm;
            this.datum_index = datum_index;
            this.values = values;
            progressDialog = new ProgressDialog(MultipleConvertWorld.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot act on the screen while rows are still being
            // added.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("reading other local datums..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(1000);
                // Reads the file from the app's internal storage; a missing or unreadable file
                // throws, and its message is returned and later shown as an alert.
                datums = new object().ReadFile(new File(getFilesDir(), Const.ntm_datum)).split(",");
                int i = -1;
                for (String s : datums) {
                    i++;
                    // the first entry is the selected datum itself
                    if (i > 0) {
                        // Each entry is handed to the UI thread through onProgressUpdate, because
                        // addDatum creates views and those must be built on the UI thread.
                        publishProgress(s);
                    }
                }
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            addDatum(progress[0], false);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is an exception message from doInBackground; in that case no row
            // or title is updated.
            if (result != null) {
                progressDialog.dismiss();
                showAlert(result);
            } else {
                try {
                    progressDialog.dismiss();
                    if (!is_utm) {
                        last_datum_index = datum_index;
                        ((EditText) lat_list.get(last_datum_index)).setText(values[2]);
                        ((EditText) lon_list.get(last_datum_index)).setText(values[3]);
                        ((TextView) label_list.get(last_datum_index)).setText(values[1]);
                        // Setting datum_to_change to last_datum_index+3 marks the local row as the
                        // next conversion source, matching the check in CoordinateConvertTask; for
                        // example, last_datum_index 0 gives 3, which also satisfies its
                        // datum_to_change>2 branch.
                        prepareRows(last_datum_index + 2, 0);
                        datum_to_change = last_datum_index + 3;
                    }
                    // datum details are separated by "bc-ul-bc": short name, full name, code
                    String[] details = getResources().getStringArray(R.array.datumDetails)[Integer.parseInt(datums[0])]
                            .split("bc-ul-bc");
                    // local_code takes the third detail field, and slot 0 of idCodes takes the
                    // datum index, so CoordinateConvertTask reads the same datumDetails entry.
                    local_code = details[2].trim();
                    idCodes.set(0, Integer.valueOf(datums[0]));
                    ((TextView) datum_title_list.get(0)).setText(details[1].trim() + " (" + details[0] + ")");
                } catch (Exception e) {
                    showAlert(e.getMessage());
                }
            }
        }
    }

    // Transforms one lat/lon pair list from the WGS84 fields into the datum at the given row.
    class ConvertRowsTask extends AsyncTask<String, Integer, String> {
        StringBuilder latOut;
        /**
         * index is the row to fill; when it equals count, doInBackground converts nothing and
         * onPostExecute leaves the row untouched.
         */
        private final int index, count;

        ConvertRowsTask(int index, int count){
            this.index = index;
            this.count = count;
        }

        StringBuilder lonOut;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            confirm_close_button.setEnabled(false);
            confirm_close_button.setAlpha(130);
            prg.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if(index!= count){
                    latOut = new StringBuilder();
                    lonOut = new StringBuilder();

                    String seelat = lat.getText().toString().trim();
                    String seelon = lon.getText().toString().trim();

                    String[] latlines = seelat.split("\n");
                    String[] lonlines = seelon.split("\n");

                    // The loop runs to the longer of the two lists, so 3 latitude lines and 2
                    // longitude lines give 3, and reading the missing lonlines[2] throws; that
                    // message is returned and shown as an alert.
                    int final_count = latlines.length;
                    if(latlines.length<lonlines.length)final_count = lonlines.length;

                    prg.setMax(final_count);

                    // The target code is the third detail field of the datum whose index this row
                    // holds in idCodes.
                    String to_this_code = getResources().getStringArray(R.array.datumDetails)[(Integer) idCodes.get(index)].split("bc-ul-bc")[2];

                        for(int r=0; r<final_count; r++){
                            Integer dta[] = new Integer[1];
                            dta[0] = Integer.valueOf(r);
                            // Progress is published before each line is converted, so the bar
                            // shows how many lines have been started.
                            publishProgress(dta);

                            String partresult[] = fromLatLonToDatum(false, latlines[r], lonlines[r], "EPSG:4326", to_this_code);//from wgs84 to the row's datum

                            latOut.append(partresult[0]+"\n");
                            lonOut.append(partresult[1]+"\n");
                        }
                    }
            } catch (Exception e) {
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            prg.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                prg.setVisibility(View.GONE);
                confirm_close_button.setEnabled(true);
                confirm_close_button.setAlpha(255);
                if(result!=null){
                    // "subscribe" is a sentinel result meaning the line limit was reached, and it
                    // gets the premium dialog instead of a plain alert.
                    if(result.equals("subscribe")){
                        showPremiumDialog("Oops!! Coordinate transformation for more than two coordinate lines is for premium package.");
                    }else{
                        showAlert(result);
                    }
                }else if(index!=count){
                    ((EditText)lat_list.get(index)).setText(latOut.toString().trim());
                    ((EditText)lon_list.get(index)).setText(lonOut.toString().trim());
                }
            }catch (Exception fsc){
                showAlert("Transformation error");
            }

        }
    }

    // Converts between UTM, WGS84 and the first local datum depending on datum_to_change.
    class CoordinateConvertTask extends AsyncTask<String, Integer, String> {
        String[] a;
        String[] a1;
        /**
         * Default zone code; for each line it is replaced by getUTMZoneCode of that line's zone
         * label.
         */
        String utmcode = "EPSG:32632";
        String[] utm_codes;
        private String ntmcode;
        String[] final_codes;
        double[] ntm_zones;
        double[] east_hundreds;
        String error;
        String out_bound;
        StringBuilder latOut;
        StringBuilder lonOut;
        String[] latloops;
        String[] lonloops;
        int ccount;
        int lcount;
        StringBuilder sb2;
        StringBuilder sb3;
        int proj;

        CoordinateConvertTask(){
            // Placeholder two-entry list; when converting from UTM it is replaced by the lines of
            // utmzone, one zone per coordinate line.
            utm_codes = new String[]{utmcode, utmcode};
            ntmcode = "EPSG:26392";
            final_codes = new String[]{"0", "0"};
            ntm_zones = new double[]{2.3, 6.3, 10.3, 14.3};
            east_hundreds = new double[]{4, 14};
            error = "";
            out_bound = "";
            latOut = new StringBuilder();
            lonOut = new StringBuilder();
            latloops = null; lonloops = null;
            ccount = 0;
            lcount = 0;
            sb2 = new StringBuilder();
            sb3 = new StringBuilder();
            proj = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            confirm_close_button.setEnabled(false);
            confirm_close_button.setAlpha(130);
            prg.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // intValue starts as the first datum's index and is later reused as the loop
                // bound; it is capped at lcount, so index 5 with 3 longitude lines converts 3
                // lines, but index 2 with 3 lines converts only 2.
                int intValue = (Integer) idCodes.get(0);
                String[] details = getResources().getStringArray(R.array.datumDetails)[intValue].split("bc-ul-bc");
                // Reset on every run so zone labels from an earlier conversion don't pile up in
                // utmzone.
                zone_code = new StringBuilder();

                    if (datum_to_change == 1) {//from utm
                        ntmcode = details[2].trim();
                        String s = utm_northing.getText().toString();
                        String s1 = utm_easting.getText().toString();
                        utm_codes = utmzone.getText().toString().trim().split("\n");
                        organiseText(s, s1);
                    }

                    if(datum_to_change==2){//from wgs84
                        ntmcode = details[2].trim();
                        organiseText(lat.getText().toString(), lon.getText().toString());
                    }

                    if(datum_to_change==last_datum_index+3){//from the local datum row
                        organiseText(((EditText) lon_list.get(last_datum_index)).getText().toString(),
                                ((EditText) lat_list.get(last_datum_index)).getText().toString());
                    }

                    if(intValue>lcount){
                        intValue = lcount;
                    }
                    prg.setMax(intValue);

                    for(int i=0; i<intValue; i++){
                        if(!Const.subscribe && i>1){
                            return "subscribe";
                        }
                        Integer holder[] = new Integer[1];
                        holder[0] = Integer.valueOf(i);
                        publishProgress(holder);

                        if(datum_to_change==1){
                            // Each UTM line is first taken to WGS84 using that line's own zone;
                            // the WGS84 result then feeds the conversion to the local datum.
                            utmcode = getUTMZoneCode(utm_codes[i]);
                            a = fromLatLonToDatum(true, lonloops[i], latloops[i], utmcode, "EPSG:4326");
                            latOut.append(a[0]+"\n");
                            lonOut.append(a[1]+"\n");
                            a = fromLatLonToDatum(false, a[0], a[1], "EPSG:4326", ntmcode);
                            sb2.append(a[0]+"\n");
                            sb3.append(a[1]+"\n");
                        }
                        if(datum_to_change==2){
                            // fromLatLonToUTM appends to latOut, lonOut and zone_code itself, so
                            // its return value is not needed here.
                            fromLatLonToUTM(latloops[i], lonloops[i]);
                            a = fromLatLonToDatum(false, latloops[i], lonloops[i], "EPSG:4326", ntmcode);
                            sb2.append(a[0]+"\n");
                            sb3.append(a[1]+"\n");
                        }
                        // Uses > rather than ==, so any datum_to_change above 2 takes this branch:
                        // local row to WGS84 first, then WGS84 to UTM.
                        if(datum_to_change>2){
                            a = fromLatLonToDatum(true, lonloops[i], latloops[i], ntmcode, "EPSG:4326");
                            sb2.append(a[0]+"\n");
                            sb3.append(a[1]+"\n");
                            fromLatLonToUTM(a[0], a[1]);
                        }
                    }

                }catch (Exception ssr){
                    return ssr.getMessage();
            }

            return null;
        }

        /**
         * Splits each text into lines; empty text sets its count to 0 but leaves the previous
         * array in place, which is null on a fresh task. Only lcount bounds the main loop.
         */
        private void organiseText(String slat, String slon){

            if(slat.trim().isEmpty()){
                ccount = 0;
            }else{//single line
                if (!slat.contains("\n")) {
                    latloops = new String[1];latloops[0] = slat;ccount=1;
                }else{
                    latloops = slat.split("\n");ccount = latloops.length;
                }
            }

            if(slon.trim().isEmpty()){
                lcount = 0;
            }else{//single line
                if (!slon.contains("\n")) {
                    lcount=1;lonloops = new String[1];lonloops[0] = slon;
                }else{
                    lonloops = slon.split("\n");lcount = lonloops.length;
                }
            }
        }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                prg.setProgress(progress[0]);
            }

            /**
             * Converts one WGS84 pair to UTM, recording its zone label and output in the shared
             * builders that onPostExecute writes out.
             */
            private String[] fromLatLonToUTM(String wgslat, String wgslon){
                String[] outputdata;

                String lat_ = wgslat, lon_ = wgslon;
                // Unless is_pro_active, each value first passes through organiseLatLon; a result
                // starting with "err" is returned alone, and nothing is appended for that line.
                if(!is_pro_active){
                    lat_ = organiseLatLon(wgslat);
                    lon_ = organiseLatLon(wgslon);
                    if(lat_.startsWith("err")){
                        outputdata = new String[1];
                        outputdata[0] = lat_;
                        return outputdata;
                    }
                    if(lon_.startsWith("err")){
                        outputdata = new String[1];
                        outputdata[0] = lon_;
                        return outputdata;
                    }
                }

                String[] of_txt = new WgsZoning().get(Double.valueOf(lat_), Double.valueOf(lon_));

                // The zone label joins the first two parts from WgsZoning and is reused both for
                // the projection code and for the utmzone text.
                got_utm_code_where = of_txt[0] + of_txt[1];
                utmcode = getUTMZoneCode(got_utm_code_where);

                zone_code.append(got_utm_code_where + "\n");//zoning
                outputdata = fromLatLonToDatum(false, lat_, lon_, "EPSG:4326", utmcode);//returns easting, northing
                latOut.append(outputdata[0]+"\n");
                lonOut.append(outputdata[1]+"\n");

                return outputdata;
            }

        @Override
        protected void onPostExecute(String result) {
            try{
                prg.setVisibility(View.GONE);
                confirm_close_button.setEnabled(true);
                confirm_close_button.setAlpha(255);
                // Error and "subscribe" results return early, so the success alert at the end is
                // shown only after a full write-back.
                if(result!=null){
                    if(result.equals("subscribe")){
                        showPremiumDialog("Oops!! Coordinate transformation for more than two coordinate lines is for premium package.");
                        return;
                    }
                    showAlert(result);
                    return;
                }

                    if(datum_to_change==1){
                        lat.setText(latOut.toString().trim());
                        lon.setText(lonOut.toString().trim());
                        if(!is_pro_active){
                            updateLatLonDisplay("", true);
                        }
                        String slat = sb2.toString().trim(); String slon = sb3.toString().trim();
                        ((EditText)lat_list.get(0)).setText(slat);
                        ((EditText)lon_list.get(0)).setText(slon);
                        // After row 0 is filled, every row index in idCodes is passed to
                        // transformRow so the other datum rows follow the new values.
                        if(idCodes.size()>1){
                            for(int i=0; i<idCodes.size(); i++){
                                transformRow(0, i);
                            }
                        }
                    }

                    // Source was WGS84: UTM fields and row 0 are filled, and each row index is
                    // passed to transformRow along with the first datum's index.
                    if(datum_to_change==2){
                        utm_easting.setText(latOut.toString().trim());
                        utm_northing.setText(lonOut.toString().trim());
                        utmzone.setText(zone_code.toString().trim());
                        ((EditText)lat_list.get(0)).setText(sb2.toString().trim());
                        ((EditText)lon_list.get(0)).setText(sb3.toString().trim());
                        if(idCodes.size()>1){
                            for(int i=0; i<idCodes.size(); i++){
                                transformRow((Integer) idCodes.get(0), i);
                            }
                        }
                    }

                    // Source was the local row, so both the UTM fields and the WGS84 fields are
                    // rewritten from this run's output.
                    if(datum_to_change==last_datum_index+3){
                        utm_easting.setText(latOut.toString().trim());
                        utm_northing.setText(lonOut.toString().trim());
                        utmzone.setText(zone_code.toString().trim());
                        lat.setText(sb2.toString().trim());
                        lon.setText(sb3.toString().trim());
                        if(!is_pro_active){
                            updateLatLonDisplay("", true);
                        }
                        if(idCodes.size()>1){
                            transformRow((Integer) idCodes.get(datum_to_change + last_datum_index + 3), 0);
                        }
                    }

            }catch (Exception f){
                showAlert("Transformation error");
                return;
            }
            // Reached only when no exception occurred and result was null.
            showAlert("Sucessfully transformed.");
        }

    }

    class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismisses the confirmation dialog, then starts skuDetails with an empty argument
            // array.
            confirmDialog.dismiss();
            new skuDetails().execute(new String[0]);
        }

    }

    class DismissClickListener2 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only closes confirmDialog; no other state changes.
            confirmDialog.dismiss();
        }

    }

    class CreateFileClickListener implements View.OnClickListener {
        private final File file_;

        /**
         * The file is created only when the user confirms, after the dialog closes and after the
         * online check.
         */
        CreateFileClickListener(File file){
            file_ = file;
        }

        @Override
        public void onClick(View v) {
            confirmDialog.dismiss();
            // The "initialise" task starts only when isOnline reports a connection, but the file
            // is created either way.
            if(isOnline())startTask("initialise");

            try{
                file_.createNewFile();
            }catch(Exception ex){
                // the marker file is optional
            }
        }

    }

    class FinishActivityClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes the activity when clicked.
            finish();
        }
    }

}
