/*
 * Converts lists of coordinates typed one per line in text fields, and saves and reloads them,
 * using three background tasks that share the activity's fields. SaveTask first builds its text
 * with joinCord, then writes it as a plain text file or as an xls sheet, and finally updates the
 * labels, title and Metadatum for the kind of data saved. ConvertTask2 reads the lat and lon
 * fields, converts each line between the comma-joined three-part form and a single value, and
 * writes the results back. LoadTask reads stored data and fills the fields that match its kind.
 * The lat_min flag and the lblSec label are toggled together, and SaveTask reads lat_min to choose
 * its column separator.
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

public class MultipleConvertWorld extends AppCompatActivity implements View.OnClickListener,PopupMenu.OnMenuItemClickListener {

    /**
     * Each of these fields holds one value per line; line n of one field pairs with line n of the
     * other.
     */
    private EditText lat;
    private EditText lon;
    private EditText utmzone;
    private EditText utm_easting;
    private EditText utm_northing;

    private StringBuilder sb;
    private TextView path_ntm;

    private TextView utm;
    private TextView ntm;

    /**
     * The text must go through joinCord before txt() or excel() runs, because both of them read
     * only the txt field that joinCord fills.
     */
    class SaveTask extends AsyncTask<String,String,String>{
        private final String tx;
        private final String path;
        private final String which;
        private final  String what;
        private  String txt;
        ProgressDialog progress = new ProgressDialog(MultipleConvertWorld.this);

        /**
         * Starts as "Not saved" and is replaced by the writer's return value or by an exception
         * message; onPostExecute shows whatever it holds at the end.
         */
        String saved="Not saved";
        object fileHelper = new object();
        StringBuilder content = new StringBuilder();

        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Saving file in progress");
            progress.setCancelable(false);
            progress.show();

        }

        /**
         * Splits tx at the marker into a left and a right column, then splits each column into
         * lines. The shorter column is padded with " ". For example, "1\n2" + marker + "5" gives
         * {1,2} and {5}, so len is 2 and the txt output is "1,5\n2, \n". If the marker is missing,
         * twoCols[1] throws, and doInBackground turns that into saved.
         */
        private String joinCord(){
            String[] twoCols= tx.split("VLONNDEMUPDATEDEMSVLONN");
            String[] first= {twoCols[0]};
            String[] second= {twoCols[1]};
            if(twoCols[0].contains("\n"))
                first=twoCols[0].split("\n");
            if(twoCols[1].contains("\n"))
                second=twoCols[1].split("\n");
            int len;
            if(first.length>=second.length)
                len=first.length;
            else len=second.length;
            for(int n=0;n<len;n++){
                String west=" ";
                String east=" ";
                if(n<first.length)
                    west=first[n];
                if(n<second.length)
                    east=second[n];
                // For wgs data with lat_min false, LoadTask treats the entries as containing
                // commas, so "__" is used to keep the two columns apart. A path with none of these
                // endings appends nothing.
                if(path.endsWith(".txt")||path.endsWith(".csv")){
                    if(lat_min||!which.equals("wgs"))
                        content.append(west+","+east+"\n");
                    else content.append(west+"__"+east+"\n");
                }
                if(path.endsWith(".xls"))
                    content.append(west+"__"+east+"\n");
            }

            txt=content.toString();
            return "";
        }

        /**
         * Every line of txt becomes a row. A line with "__" is split into cells by column index,
         * and a line without it leaves an empty row. The output extension is always .xls, taken
         * from the text before the last dot. A path with no dot makes substring(0,-1) throw, and
         * that message becomes saved.
         */
        private    void excel(){
            try {
                String str[]= {txt};
                if(txt.contains("\n"))
                    str=txt.split("\n");

                excel excel= new excel();
                excel.initialise(which+"_coordinates");
                String extractPath= path.substring(0,path.lastIndexOf("."));

                File excelFile = new File(extractPath+ ".xls");
                for(int rowNum=0;rowNum<str.length;rowNum++){
                    excel.row(rowNum);
                    if(str[rowNum].contains("__")) {
                        String new_col_row[]=str[rowNum].split("__");

                        for(int colNum=0;colNum<new_col_row.length;colNum++){
                            excel.cell(new_col_row[colNum],colNum);
                        }
                    }
                }

                saved= excel.save(excelFile);

                // Each ntm variant is recorded under which plus recentNum, so every ntm slot keeps
                // its own recent entry, while utm and wgs use which alone.
                if (which.startsWith(Const.ntm))
                    recent(path,which+recentNum);
                else
                    recent(path,which);
            }catch (Exception e){
                saved= e.getMessage();
            }
        }

        /**
         * Writes txt to the path exactly as given, so the extension is kept, unlike excel().
         */
        private void txt(){
            try {
                saved= fileManager.WriteFile(new File(path),txt);

                if (which.startsWith(Const.ntm))
                    recent(path,which+recentNum);
                else
                    recent(path,which);
            }catch (Exception e){
                saved= e.getMessage();
            }
        }


        /**
         * Always returns null, so failures reach the user only through saved. A what of "txt" or
         * "csv" picks txt(), and "xls" picks excel(). Any other value only joins the text and
         * writes nothing.
         */
        @Override
        protected String doInBackground(String... strings) {

            try {
                joinCord();
                if(what.equals( "txt")||what.equals("csv"))
                    txt();
                if(what.equals("xls"))
                    excel();
            }catch (Exception e){
                saved= e.getMessage();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Since rer is always null here, the else branch runs. utm sets Metadatum to 1 and wgs
         * sets it to 2. An ntm save with recentNum 0 gives title index 2 and Metadatum 3.
         */
        @Override
        protected void onPostExecute(String rer) {
            super.onPostExecute(rer);
            progress.dismiss();
            try{
                if(rer!=null)
                    error(rer);
                else {

                    lblNo = path;
                    if(which.equals(Const.utm)) {
                        title(0, 0);
                        Metadatum=1;
                        path_ntm.setText(lblNo);
                    }
                    if(which.equals(Const.wgs)) {
                        title(1, 0);
                        Metadatum=2;
                        tv1.setText(lblNo);
                    }

                    if(which.startsWith(Const.ntm)) {
                        currentNtm=recentNum;
                        title(currentNtm + 2, 0);
                        Metadatum=currentNtm + 3;
                        ((TextView)ntmLabels.get(recentNum)).setText(lblNo);
                    }
                    lastSave  =which;
                    // The message shown is saved, which holds either the writer's result or an
                    // exception message.
                    error(saved);
                    saveLast("" + datumNumber);
                }
            }catch (Exception e){
                error(e.getMessage());
            }
        }

        // background task for saving
        SaveTask(String get, String mPath, String which, String ext) {
            this.tx = get;
            path=mPath;
            this.which=which;
            what=ext;
        }
    }

    /**
     * In forward mode each line goes through getMin and its three parts are joined with commas. In
     * reverse mode each line goes through getDec. Output is collected in lat2 and lon2 and written
     * to the fields only if nothing failed.
     */
    class ConvertTask2 extends AsyncTask<Void,Integer,String> {
        String[] latArr;
        String[] lonArr;
        private final boolean isForward;
        private final String what;
        StringBuilder lon2=new StringBuilder();
        StringBuilder lat2=new StringBuilder();
        boolean isSu;
        /**
         * latLen ends as the larger of the two line counts, so the loop covers the longer list;
         * the n<length checks skip the shorter list's missing lines.
         */
        int latLen=0;
        int lonLen=0;

        protected void onPreExecute() {
            super.onPreExecute();
            btnConvert.setEnabled(false);
            // 0x82 dims the button while the task runs, and onPostExecute restores full alpha with
            // 0xFF.
            btnConvert.setAlpha(0X82);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected void onProgressUpdate(Integer... progress) {
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String latString=lat.getText().toString();
                String lonString=lon.getText().toString();
                // A blank field gives a count of 0 and leaves its array null, which is why the
                // loops test for null. For example, lat "10\n20" with lon blank gives latLen 2,
                // and only lat is converted.
                if(latString.trim().isEmpty())
                    latLen=0;
                else if(latString.contains("\n")) {
                    latArr = latString.split("\n");
                    latLen=latArr.length;
                }else {latArr = new String[]{latString};
                    latLen=latArr.length;
                }
                if(lonString.trim().isEmpty())
                    lonLen=0;
                else if(lonString.contains("\n")) {
                    lonArr = lonString.split("\n");
                    lonLen=lonArr.length;
                }else {lonArr=new String[]{lonString};
                    lonLen=lonArr.length;}

                if(lonLen>latLen)
                    latLen=lonLen;

                progressBar.setMax(latLen);
                if(isForward){//forward
                    if(latLen>0){
                        for (int n=0;n<latLen;n++){
                            publishProgress(n);
                            if(lonArr!=null&&n<lonArr.length)
                            {String t[]=getMin(lonArr[n]);lon2.append(t[0]+","+t[1]+","+t[2]+"\n");}
                            if(latArr!=null&&n<latArr.length)
                            {String t[]=getMin(latArr[n]);lat2.append(t[0]+","+t[1]+","+t[2]+"\n");}
                        }
                    }
                    else return "empty";

                }else {//reverse
                    if(latLen>0){
                        for (int n=0;n<latLen;n++){
                            publishProgress(n);
                            if(latArr!=null&&n<latArr.length){
                                String t=getDec(latArr[n]);
                                // A result starting with "minutes" is treated as an error message.
                                // The early return drops any partial output, so the fields stay as
                                // they were.
                                if(t.startsWith("minutes"))
                                    return t;
                                lat2.append(t+"\n");}
                            if(lonArr!=null&&n<lonArr.length){
                                String t=getDec(lonArr[n]);
                                if(t.startsWith("minutes"))
                                    return t;
                                lon2.append(t+"\n");}

                        }
                    }
                    else return "empty string";
                }
            }catch (Exception e){return e.getMessage();}
            return null;
        }

        @Override
        protected void onPostExecute(String rer) {
            progressBar.setVisibility(View.GONE);
            btnConvert.setEnabled(true);
            btnConvert.setAlpha(0XFF);
            // A non-empty what toggles lat_min and the lblSec text before rer is checked, so the
            // toggle happens even when the conversion returned a message.
            if(!what.isEmpty()) {
                if(lat_min) {
                    lat_min = false;
                    lblSec.setText("DEC");
                }
                else {
                    lat_min=true;
                    lblSec.setText("D.M.S");}
            }
            if(rer!=null)
                error(rer);
            else {
                // trim drops the trailing newline that each append added.
                lon.setText(lon2.toString().trim());
                lat.setText(lat2.toString().trim());
            }
        }

        ConvertTask2(boolean toLatLon, String notString){
            this.isForward= toLatLon;
            what=notString;
        }

    }

    /**
     * Reads stored data after a one-second pause. fullArray holds the kind at index 0, the label
     * at index 1 and the two column texts at indexes 2 and 3. onPostExecute picks the fields to
     * fill by the kind.
     */
    class LoadTask extends AsyncTask<String,Void,String>{
        ProgressDialog progress = new ProgressDialog(MultipleConvertWorld.this);
        String[] fullArray = {"",""};
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setCancelable(false);
            progress.setMessage("reading data..");progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                Thread.sleep(1000);
                fullArray= initialise_modify();
                setZoneText("32N"+"\n"+"32N");
            }catch (Exception e){
                return e.getMessage();
            }
            return null;}

        /**
         * Reads the ntm_datum file. If it holds commas, the last entry is the number, and parseUTM
         * runs only when there is more than one entry; split drops trailing empty strings, so "3,"
         * gives a single entry. A single number that differs from datumNumber is applied with
         * applyDatum. A non-numeric value throws into the caller's catch.
         */
        private void getStr(){
            int bLen;

            File past= new File(getFilesDir(),Const.ntm_datum);
            if(!past.exists())return;
            String pastString=new object().ReadFile(past);
            if(pastString.contains(",")) {
                // For example, "a,b,4" gives past2 of length 3 and bLen 4, so
                // parseUTM(fullArray,4,true) runs.
                String[] past2 = pastString.split(",");bLen=  (new Integer(past2[past2.length-1]));
                if(past2.length>1){
                    parseUTM(fullArray,bLen,true);
                }
            }
            else if(pastString.trim().isEmpty())
                return;
            else {
                bLen=(new Integer(pastString.trim()));
                if(bLen!=datumNumber)
                    applyDatum(bLen+"");
            }

        }

        @Override
        protected void onPostExecute(String rer) {

            if(rer!=null)
                error(rer);
            else{
                try{
                    progress.dismiss();
                    if(fullArray[2].trim().split("\n").length<fullArray[3].trim().split("\n").length) {
                    }

                    if(fullArray[0].equals(Const.utm)){
                        lblNo= fullArray[1];
                        utm_easting.setText(fullArray[2]);
                        utm_northing.setText(fullArray[3]);
                        path_ntm.setText(fullArray[1]);
                        title(0, 0);
                        Metadatum=1;
                        utmzone.setText(zone.toString().trim());
                        getStr();
                    }

                    if(fullArray[0].equals(Const.wgs)){
                        lblNo= fullArray[1];
                        // Comma-containing wgs data sets lat_min false and the label to "DEC";
                        // otherwise lat_min is true and the label is "D.M.S". SaveTask later reads
                        // this flag to pick its separator.
                        if(fullArray[2].contains(",")){
                            lat_min=false;
                            lblSec.setText("DEC");
                        }
                        else {
                            lat_min=true;
                            lblSec.setText("D.M.S");
                        }
                        lon.setText(fullArray[2]);
                        lat.setText(fullArray[3]);
                        tv1.setText(fullArray[1]);
                        title(1,0);
                        Metadatum=2;
                        getStr();
                    }

                    if(fullArray[0].startsWith(Const.ntm)){
                        lblNo= fullArray[1];

                        // The characters of the kind from index 5 onward are parsed as an integer.
                        // A non-numeric remainder throws and is reported through error.
                        int dmsLen=(new Integer(fullArray[0].substring(5)));
                        // With a positive number and no datum file, the columns go straight into
                        // the slot for currentNtm. In every other case, parseUTM(...,false)
                        // handles them.
                        if(dmsLen>0){
                            File past= new File(getFilesDir(),Const.ntm_datum);
                            if(!past.exists()) {

                                ((EditText)ntmUTMEast.get(currentNtm)).setText(fullArray[2]);
                                ((EditText)ntmUTMNorth.get(currentNtm)).setText(fullArray[3]);
                                ((TextView)ntmLabels.get(currentNtm)).setText(fullArray[1]);
                                title(currentNtm + 2, 0);
                                Metadatum=currentNtm + 3;
                            }
                            else {
                                parseUTM(fullArray,dmsLen,false);
                            }
                        }
                        else{
                            parseUTM(fullArray,dmsLen,false);
                        }}

                }catch (Exception e){error(e.getMessage());}
            }
        }

        LoadTask(){}
    }
}
