/*
 * An Android screen for coordinate conversion with three input groups: UTM easting, northing and
 * zone; WGS latitude and longitude; and NTM easting and northing. At startup it applies a saved
 * theme and checks write-storage permission. Once permission is granted it runs whichever action
 * is pending. Clicks and focus changes record which group is active. Conversion, D:M:S switching,
 * file saving and recent-file loading each run as an AsyncTask. File paths are kept in a
 * most-recent-first list, which is stored in internal storage next to the datum type last saved.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelraro.survey.ntm_utm.InApp.BillingProcessor;
import pelraro.survey.ntm_utm.InApp.SkuDetails;
import pelraro.survey.ntm_utm.InApp.TransactionDetails;
import pelraro.survey.ntm_utm.InApp.purchase_model;

public class MultipleConvertWorld extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Current coordinate file path, shared by checkSection, getRecent, non_exists and exists;
     * getRecent and checkSection overwrite it before it is read.
     */
    private String getpath;
    /**
     * Replaced with the datum of each successful save; until then it holds "utm".
     */
    private String whichDatum="utm";
    /**
     * Receives one zone line per converted point; it is recreated at the start of every
     * ComputeTask run, so zones never carry over between runs.
     */
    private StringBuilder zoneLines;
    /**
     * Choice dialog that every export listener dismisses first, before building the target name.
     */
    private AlertDialog alertDialog;
    /**
     * datumNo is sent as a string extra to the datum chooser; the two border fields hold drawable
     * resource ids picked by setThemes to match the layout.
     */
    private int datumNo,input_border_color,output_border_color;
    /**
     * Passed as the clean flag of ConvertTask whenever the D:M:S button is pressed.
     */
    private boolean decDeg=true;
    private ArrayList<String> recentList;
    private StringBuilder sb;
    /**
     * path_utm, path_wgs and path_ntm show the last file path for their group, and dms shows a
     * label that alternates between "DEC" and "D.M.S" together with decDeg.
     */
    private TextView change,input,path_ntm,path_utm,path_wgs;
    private ProgressBar prg,prgDeg,recentProgress;
    /**
     * Each of these fields holds one value per line; line n of one field pairs with line n of the
     * other.
     */
    private EditText lon,lat,utmzone;
    private TextView utm_desc,ntm_desc,wgs_desc,utm,ntm,output,output1,dms;
    private EditText utm_easting,utm_northing,ntm_easting,ntm_northing;
    private ImageView menu_more,menu_convert,menu_rate,menu_open_utm;
    private ImageView menu_open_ntm,menu_open_wgs,menu_save_utm,menu_save_ntm,menu_save_wgs;
    /**
     * ut selects the panel that the open and save popups act on, set by onClick before the popup
     * appears. sw records the group that last got focus: 1 for UTM, 2 for latitude/longitude, 3
     * for NTM.
     */
    private int ut=1,sw=0;

    /**
     * Zone number joined to its hemisphere letter for the last point zoned in fromLatLonToUTM,
     * such as the default 32N.
     */
    private String theme="dark",utm_zoneHem="32N",ntmcode = "EPSG:26392";
    /**
     * Selects what action() runs after permission is granted: 0 calls checkSub, 1 calls save, 2
     * calls export.
     */
    private int post_permission=0;

    /**
     * Assigned only in permission(); every path, dialog and subscription call goes through it.
     */
    private object obj;
    /**
     * Each task field holds the task of that kind started most recently; starting a new one
     * replaces the reference without touching the old task.
     */
    private AsyncTask<String, Integer, String> compute;
    private AsyncTask<Void, Integer, String> deg_min;
    private AsyncTask<String, String, String> saving;
    private AsyncTask<String, String, String> recent;
    private AsyncTask<String, Void, String> recentListFile;
    /**
     * State of the older multi-row datum screen and of the in-app plan list, which the tasks and
     * listeners kept below still name (ConvertFileTask, SaveTask, ConvertRowsTask,
     * CoordinateConvertTask, skuDetails, purchase_adapter). This screen has one datum row and
     * starts none of them, so the lists stay empty and the indexes 0.
     */
    private int itsTyping, indexListNtm, recentNum, currentNtm, last_datum_index, focusedViewId, selectedPosition;
    private StringBuilder zoneVal;
    private ArrayList<Object> btnListNtm = new ArrayList<>(), ntm_easting_list = new ArrayList<>(),
            ntm_northing_list = new ArrayList<>(), path_ntm_list = new ArrayList<>(), ntmLabels = new ArrayList<>(),
            idCodes = new ArrayList<>(), lat_list = new ArrayList<>(), lon_list = new ArrayList<>();
    private ArrayList<Integer> st;
    private ArrayList<purchase_model> purchase_items;
    private purchase_adapter purchase_adp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        // Theme setup and the permission check share one try block, so any exception here ends in
        // a single toast.
        try {
            // Must come before any view lookup, because setThemes is what calls super.onCreate and
            // setContentView.
            setThemes(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            permission();

        } catch (Exception ex) {
            showToast("initialisation error");
        }
    }

    /**
     * Reads Theme.txt from internal storage; any content other than "dark" selects the light
     * style, layout and borders. setTheme is called before super.onCreate so the window created
     * there uses that style.
     */
    private void setThemes(Bundle savedInstanceState) {
        // Resetting first means that a missing file gives the dark theme.
        theme="dark";
        File f=new File(getFilesDir(), "Theme.txt");
        if(f.exists()) {
            theme=new object().ReadFile(f);
        }
        if(theme.equals("dark")) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main);
            output_border_color=R.drawable.output_border_line;
            input_border_color = R.drawable.input_border_line;
        } else {
            setTheme(R.style.AppTheme1);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_light);
            output_border_color=R.drawable.output_border_line_light;
            input_border_color = R.drawable.input_border_line_light;
        }
    }

    /**
     * Returns true only when write permission is already held. Otherwise it requests the
     * permission with request code 1 and returns false, so the caller stops, and
     * onRequestPermissionsResult later replays the pending step through action().
     */
    private boolean checkAndRequestPermissions() {
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The map is seeded with a granted entry and then overwritten with the real
                // results, so the check below reads the returned grant state.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty result array, as after a cancelled request, does nothing at all.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        action();
                    } else {
                        // Shown when the user declined without choosing never to be asked again.
                        // OK replays action(), which re-requests for save and export; Cancel
                        // closes the screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK("External storage permission required for this app.", new ExitOrActionDialogListener());
                        } else {
                            // When no rationale is allowed the system will not ask again, so the
                            // user only gets a toast.
                            showToast("Go to settings and enable permissions");
                        }
                    }
                }
            }
        }
    }

    /**
     * Callers set post_permission before asking for permission, so this dispatch resumes the
     * operation that was interrupted by the request.
     */
    private void action(){
        switch (post_permission){
            case 0:
                obj.checkSub(this, "check_sub");
                break;
            case 1:
                save();
                break;
            case 2:
                export();
                break;
            default:break;
        }
    }

    /**
     * Negative closes the activity and positive replays the pending action; any other button index
     * is ignored.
     */
    class ExitOrActionDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_NEGATIVE:
                    finish();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    action();
                    break;
                default:break;
            }
        }
    }
    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message,DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", okListener).create().show();
    }

    /**
     * Binds the views and registers this activity as click handler for the buttons. It then makes
     * UTM easting the active field through swap(0, 0) and sw = 1, attaches focus listeners, and
     * starts the background load of the most recent file. Any exception only shows a toast.
     */
    private void initialiseWidget() {
        try{
            recentList=new ArrayList<>();

            // Points recent-list reads and writes on this screen, including saveToRecent and
            // getRecent, at this internal file.
            Const.internal = Const.internalWorld;
            datumNo = Const.defaultDatumNo;

            // UTM Widgets
            utm = (TextView) findViewById(R.id.utm);
            utm_desc = (TextView) findViewById(R.id.utm_desc);
            utm_easting = (EditText) findViewById(R.id.utm_easting);
            utm_northing = (EditText) findViewById(R.id.utm_northing);
            utmzone = (EditText) findViewById(R.id.utm_zone);
            path_ntm = (TextView) findViewById(R.id.path_ntm);

            // NTM Widgets
            ntm = (TextView) findViewById(R.id.ntm);
            ntm_desc = (TextView) findViewById(R.id.ntm_desc);
            ntm_easting = (EditText) findViewById(R.id.ntm_easting);
            ntm_northing = (EditText) findViewById(R.id.ntm_northing);
            output = (TextView) findViewById(R.id.output);
            change = (TextView) findViewById(R.id.change);
            change.setOnClickListener(this);

            // menu
            menu_open_ntm = (ImageView) findViewById(R.id.open_ntm);
            menu_open_ntm.setOnClickListener(this);

            menu_save_ntm = (ImageView) findViewById(R.id.save_ntm);
            menu_save_ntm.setOnClickListener(this);

            // WGS Widgets
            lat = (EditText) findViewById(R.id.lat);
            lon = (EditText) findViewById(R.id.lon);
            wgs_desc = (TextView) findViewById(R.id.projectBound);
            prg=(ProgressBar) findViewById(R.id.prg);
            prgDeg=(ProgressBar) findViewById(R.id.prgDeg);
            path_utm=(TextView) findViewById(R.id.path_utm);
            path_wgs=(TextView) findViewById(R.id.path_wgs);
            input=(TextView)findViewById(R.id.input);
            output1=(TextView)findViewById(R.id.output1);

            menu_convert = (ImageView) findViewById(R.id.transform);
            menu_convert.setOnClickListener(this);

            menu_rate = (ImageView) findViewById(R.id.rate);
            menu_rate.setOnClickListener(this);

            menu_more = (ImageView) findViewById(R.id.more);
            menu_more.setOnClickListener(this);

            menu_open_utm = (ImageView) findViewById(R.id.open_utm);
            menu_open_utm.setOnClickListener(this);

            menu_open_wgs = (ImageView) findViewById(R.id.open_wgs);
            menu_open_wgs.setOnClickListener(this);

            menu_save_utm = (ImageView) findViewById(R.id.save_utm);
            menu_save_utm.setOnClickListener(this);

            menu_save_wgs = (ImageView) findViewById(R.id.save_wgs);
            menu_save_wgs.setOnClickListener(this);

            dms=(TextView)findViewById(R.id.deg_min_sec);
            dms.setOnClickListener(this);

            swap(0, 0);
            sw=1;
            setFocusListeners();
            recent("read");

        } catch (Exception ex) {
            showToast("switching error");
        }
    }
    /**
     * Turns a zone string into an index into Const.UTMCodeWORLD. For "32N", hem is "N", number is
     * "32" and the index is 31. For "32S" it is 31 + 60 = 91. Any final letter other than S counts
     * as north. An empty string throws StringIndexOutOfBoundsException, and a non-numeric prefix
     * throws NumberFormatException.
     */
    private String getDatumCode(String code) {
        String utmCode = "";
        String hem = code.substring(code.length() - 1);
        String number = code.substring(0, (code.length() - 1));
        Integer no = new Integer(number);
        int utm_no = no.intValue() - 1;
        if (hem.equals("S")) {
            utm_no += 60;
        }
        utmCode = Const.UTMCodeWORLD[utm_no];
        return utmCode;

    }
    private void export() {
        try{
        // Set before the permission check so that a later grant re-enters export through action().
        post_permission=2;
        // The dialog offers text, Excel and CSV export, each with its own listener. Exceptions
        // anywhere in export are swallowed without a message.
        if(checkAndRequestPermissions()) {
            alertDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
            alertDialog.setCancelable(true);
            View export = getLayoutInflater().inflate(R.layout.export, null);
            alertDialog.setView(export);
            ((LinearLayout) export.findViewById(R.id.ltxt)).setOnClickListener(new ExportTxtListener());
            ((LinearLayout) export.findViewById(R.id.lexcel)).setOnClickListener(new ExportXlsListener());
            ((LinearLayout) export.findViewById(R.id.lcsv)).setOnClickListener(new ExportCsvListener());
            alertDialog.show();
        }
        }catch (Exception ex){}
    }

    /**
     * Picks getpath for the panel in ut: the path shown in that panel's path view, or a default
     * .txt path from getPathWorld when the view is empty. A ut outside 1 to 3 leaves getpath
     * unchanged.
     */
    private void checkSection() {
        if(ut==1) {
            if (path_utm.getText().toString().isEmpty()) {
                getpath = obj.getPathWorld(Const.utm, ".txt");
            } else {
                getpath = path_utm.getText().toString();
            }
        }
         if(ut==3) {
            if (path_ntm.getText().toString().isEmpty()) {
                getpath = obj.getPathWorld(Const.ntm, ".txt");
            } else {
                getpath = path_ntm.getText().toString();
            }
        }
         if(ut==2) {
            if (path_wgs.getText().toString().isEmpty()) {
                getpath = obj.getPathWorld(Const.wgs, ".txt");
            } else {
                getpath = path_wgs.getText().toString();
            }
        }
    }

    /**
     * Each listener acts only when focus is gained. It calls swap with a group (0 UTM, 1
     * latitude/longitude, 2 NTM) and a field index, then sets sw to match. For example, focusing
     * latitude gives swap(1, 1) and sw = 2, and focusing longitude gives swap(1, 0).
     */
    private void setFocusListeners() {

        utm_easting.setOnFocusChangeListener(new UtmEastingFocusListener());
        utm_northing.setOnFocusChangeListener(new UtmNorthingFocusListener());
        utmzone.setOnFocusChangeListener(new UtmZoneFocusListener());
        lat.setOnFocusChangeListener(new LatFocusListener());
        lon.setOnFocusChangeListener(new LonFocusListener());
        ntm_easting.setOnFocusChangeListener(new NtmEastingFocusListener());
        ntm_northing.setOnFocusChangeListener(new NtmNorthingFocusListener());
    }

    class UtmEastingFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(0, 0);
                sw=1;
            }
        }
    }

    class UtmNorthingFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(0, 1);
                sw=1;
            }
        }
    }

    class UtmZoneFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(0, 2);
                sw=1;
            }
        }
    }

    class LatFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(1, 1);
                sw=2;
            }
        }
    }

    class LonFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(1, 0);
                sw=2;
            }
        }
    }


    class NtmEastingFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(2, 0);
                sw=3;
            }
        }
    }

    class NtmNorthingFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(2, 1);
                sw=3;
            }
        }
    }

    /**
     * Loads datum_activity by name. A ClassNotFoundException is rethrown as NoClassDefFoundError,
     * which nothing here catches. The current datumNo goes along as a string extra, and the
     * activity is started for a result with request code 1.
     */
    private void change() {
        Class datumActivity = null;
        try {
            datumActivity = Class.forName("pelraro.survey.ntm_utm.datum_activity");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        Intent datumIntent = new Intent(this, datumActivity);

        datumIntent.putExtra("datum intent", datumNo + "");
        startActivityForResult(datumIntent, 1);
    }

    @Override
    public void onClick(View view) {
        // The open and save buttons set ut before showing the popup. showPopup's second argument
        // is 0 for the more menu, 1 for open and 2 for save.
        switch (view.getId()) {

            case R.id.open_utm:
                ut=1;
                showPopup(menu_open_utm,1);
                break;

            case R.id.save_utm:
                Const.INTENT_WHICH=Const.INTENT_UTM;
                ut=1;
                showPopup(menu_save_utm,2);
                break;

                case R.id.deg_min_sec:
                // Lines are counted only when a field contains a newline, so a single-line field
                // counts as 0. The larger count decides. With three longitude lines and two
                // latitude lines, lonCount is 3, and non-subscribers get the premium dialog
                // instead of a conversion.
                int lonCount=0,latCount=0;
                String LON=lon.getText().toString();
                String LAT=lat.getText().toString();

                if (LON.contains("\n")) {
                    String[] sublon = LON.split("\n");
                    lonCount=sublon.length;
                }
                if (LAT.contains("\n")) {
                    String[] sublat = LAT.split("\n");
                    latCount=sublat.length;
                }
                if(lonCount<latCount){lonCount=latCount;}

                if(Const.subscribe==false) {
                    if (lonCount > 2) {
                        sub_dialog("Oops!! Conversion from D:M:S to decimal degree and vice versa with more than two coordinate lines is for premium package.");
                        return;
                    }
                }
                deg_dms("change",decDeg);
                break;

            case R.id.open_wgs:
                ut=2;
                showPopup(menu_open_wgs,1);
                break;

            case R.id.save_wgs:
                Const.INTENT_WHICH=Const.INTENT_WGS;
                ut=2;
                showPopup(menu_save_wgs,2);
                break;

            case R.id.open_ntm:
                ut=3;
                showPopup(menu_open_ntm,1);
                break;

            case R.id.save_ntm:
                Const.INTENT_WHICH=Const.INTENT_NTM;
                ut=3;
                showPopup(menu_save_ntm,2);
                break;

            case R.id.change:
                change();
                break;

            case R.id.transform:
                compute();
                break;

            case R.id.rate:
                obj.rateApp(MultipleConvertWorld.this, getPackageName());
                break;

            case R.id.more:
                showPopup(menu_more,0);
                break;
        }
    }

    /**
     * On Honeycomb and later the task runs on THREAD_POOL_EXECUTOR, so it does not queue behind
     * other AsyncTasks on the default serial executor. Older platforms use plain execute. The
     * other task launchers below follow the same pattern.
     */
    private void readRecentFile(String path, int which) {
        recentListFile = new FileOpenTask(path, which);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recentListFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            recentListFile.execute();
        }
    }

    /**
     * FileSaveTask takes its arguments in a different order from this method: datum first, then
     * wgs, type and path.
     */
    private void saving(String wgs,String type, String getpath,String whichDatum) {
        try{
            saving = new FileSaveTask(whichDatum,wgs,type,getpath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                saving.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                saving.execute();
            }
        }catch(Exception ex){
            showToast("file saving initialisation error");
        }
    }

    /**
     * Keeps recentList as a most-recent-first list without duplicates, capped at 200. From [a, b,
     * c], saving b gives [b, a, c], and saving d gives [d, b, a, c]. Entries are added one at a
     * time, so removing the single last element keeps the size at or below 200. Both the datum
     * type and the newline-joined list are then written to internal files.
     */
    private void saveToRecent(String getpath,String whichDatum) {
        boolean found = false;
        int k = 0;
        for (int i = 0; i < recentList.size(); i++) {
            if (recentList.get(i).equals(getpath)) {
                found = true;
                k = i;
                break;
            }
        }
        if (found) {
            // remove(Object) drops the first equal element, which is the one found at index k.
            recentList.remove(recentList.get(k));
            recentList.add(0, getpath);
        } else {
            recentList.add(0, getpath);
        }
        if (recentList.size() > 200) {
            recentList.remove((recentList.size() - 1));
        }

        sb = new StringBuilder();
        for (String s : recentList) {
            sb.append(s + "\n");
        }

        obj.WriteFile(new File(getFilesDir(), Const.whichWORLD), whichDatum);
        obj.WriteFile(new File(getFilesDir(), Const.internal), sb.toString().trim());
    }

    /**
     * ConvertTask takes the flag first and the mode string second, the reverse of this method's
     * parameters.
     */
    private void deg_dms(String toDms,boolean clean) {
        deg_min = new MultipleConvertWorld.ConvertTask(clean,toDms);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            deg_min.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            deg_min.execute();
        }
    }

    /**
     * Any exception while starting the load is swallowed without a message.
     */
    private void recent(String mode) {
        try{
            recent = new LoadRecentTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                recent.execute();
            }
        }catch (Exception ex){}
    }

    /**
     * Starts from the default UTM path. If the recent file exists, an empty list is seeded with
     * that path, and otherwise its first entry becomes getpath. Coordinates are read from the file
     * only when it exists and the user is subscribed. In every other case the sample rows are
     * written to getpath and used. Returns {datum, path, eastings, northings, zones}, the last
     * three as newline-joined trimmed text.
     */
    private String[] getRecent() {
        String[] values = null;
        String whichDatum = Const.utm;
        File f = new File(getFilesDir(), Const.internal);
        StringBuilder utm_e = new StringBuilder();
        StringBuilder utm_n = new StringBuilder();
        StringBuilder utm_h = new StringBuilder();
        getpath = obj.getPathWorld(Const.utm, ".txt");
        if (f.exists()) {
            recentList = obj.recentTextList(f);
            if (recentList.size() == 0) {
                recentList.add(getpath);
                obj.WriteFile(f, getpath);
            } else {
                getpath = recentList.get(0);
            }
        }
        File f1 = new File(getpath);
        if (f1.exists()) {
            if (Const.subscribe == true) {
                whichDatum = exists(utm_e, utm_n, utm_h);
            } else {
                non_exists(utm_e, utm_n, utm_h, f, whichDatum);
            }
        } else {
            non_exists(utm_e, utm_n, utm_h, f, whichDatum);
        }
        values = new String[]{whichDatum, getpath, utm_e.toString().trim(), utm_n.toString().trim(),
                utm_h.toString().trim()};
        return values;
    }

    // Loads the sample coordinates into the builders; they are written to the current path only
    // where no file is, so an existing file and record stay.
    private void non_exists(StringBuilder utm_e, StringBuilder utm_n, StringBuilder utm_h, File f, String whichDatum) {
        // Each sample row is easting, northing, zone. Splitting on newlines and then on commas
        // fills the builders one value per line, so the first builder gets
        // "277745.786\n291156.897\n". The recent file is then overwritten to hold only getpath,
        // and getpath is appended to recentList even if it is already there.
        String sampleRows = "277745.786,601745.786,32N" + "\n" + "291156.897,601173.889,32N";
        if (!new File(getpath).exists()) {
            obj.WriteFile(new File(getpath), sampleRows);
            obj.WriteFile(f, getpath);

            obj.WriteFile(new File(getFilesDir(), Const.whichWORLD), whichDatum);
        }
        recentList.add(getpath);
        String[] data = sampleRows.split("\n");
        for (int i = 0; i < data.length; i++) {
            String[] coo = data[i].split(",");
            utm_e.append(coo[0] + "\n");
            utm_n.append(coo[1] + "\n");
            utm_h.append(coo[2] + "\n");
        }
    }

    // Reads the coordinates of the current path and returns the stored datum type.
    private String exists(StringBuilder utm_e, StringBuilder utm_n, StringBuilder utm_h) {
        // .txt and .csv files go through obj.read and .xls files through excel. For any other
        // extension the builders stay empty. Indexes 0, 1 and 2 of the read result are taken as
        // eastings, northings and zones. The datum falls back to Const.utm when the whichWORLD
        // file is absent.
        String whichDatum = Const.utm;
        if (getpath.endsWith(".txt") || getpath.endsWith(".csv")) {
            String[] data = obj.read(new File(getpath));
            utm_e.append(data[0]);
            utm_n.append(data[1]);
            utm_h.append(data[2]);
        }
        if (getpath.endsWith(".xls")) {
            excel xl = new excel();
            String[] data = xl.read(new File(getpath));
            utm_e.append(data[0]);
            utm_n.append(data[1]);
            utm_h.append(data[2]);
        }
        File whichDatumFile = new File(getFilesDir(), Const.whichWORLD);
        if (whichDatumFile.exists()) {
            whichDatum = obj.ReadFile(whichDatumFile);
        }
        return whichDatum;
    }

    /**
     * Starts ComputeTask; only a failure to start it shows the toast, since errors inside the task
     * are not caught here.
     */
    private void compute() {
        try{
        compute=new MultipleConvertWorld.ComputeTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            compute.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            compute.execute();
        }
        }catch (Exception ex){showToast("computation error");}
    }


/*
 * Runs a screen that converts coordinates between three systems: UTM (easting, northing, zone),
 * WGS84 (longitude, latitude) and NTM (easting, northing). The field `ut` selects the active
 * system, which decides which path field, default file and request code the recent-file, open and
 * save actions use. Popup menus send every action through onMenuItemClick. Saving requires granted
 * permissions and `Const.subscribe`, then joins the active fields with a separator token and
 * passes them to `saving`. `obj` supplies paths, dialogs and subscription checks, so permission()
 * must run before any menu action; onDestroy cancels the background work.
 */
  /**
   * Turns comma-separated degrees, minutes and seconds into decimal degrees with eight decimals.
   * For "10,30,36" the result is 10 + 30/60 + 36/3600 = 10.51, giving "10.51000000". A blank
   * minutes or seconds part counts as zero. A non-numeric or empty degrees part makes `new Double`
   * throw NumberFormatException, which is not caught here.
   */
  private String DMS_DEC_CONVERT(String value) {
    DecimalFormat df = new DecimalFormat("0.00000000");
    Double deg = 0.0, min = 0.0, sec = 0.0;

    // values without a comma are returned unchanged
    String output = value;
    if (value.contains(",")) {
      // String.split drops trailing empty parts, so "10," gives one part. One part, or more than
      // three, leaves degrees, minutes and seconds at zero.
      String split[] = value.split(",");

      // valid forms are "DD,MM" and "DD,MM,SS"
      if (split.length == 2) {

        deg = new Double(split[0].trim());
        if (!split[1].trim().isEmpty()){
          min = new Double(split[1].trim());
        }
      }
      if (split.length == 3) {
        deg = new Double(split[0].trim());
        if (!split[1].trim().isEmpty()){
          min = new Double(split[1].trim());
        }
        if (!split[2].trim().isEmpty()){
          sec = new Double(split[2].trim());
        }
      }

      // minutes and seconds must be less than 60
      if (!(min < 60) || sec >= 60) {
        // A null return marks minutes or seconds of 60 or more; callers must check for it.
        output = null;

      } else {

        // A minus sign on the degrees holds for the whole angle: "-7,30,0" is -7.5.
        Double dec = Math.abs(deg) + Math.abs(min) / 60 + Math.abs(sec) / 3600;
        if (value.trim().startsWith("-")) {
          dec = -dec;
        }
        output = df.format(dec);

      }
    }
    return output;
  }

  /**
   * Splits decimal degrees into three strings: whole degrees padded to three digits, whole minutes
   * padded to two, and seconds with three decimals. For "10.51" the degrees are "010", the minutes
   * are 0.51 × 60 = 30.6 cut down to "30", and the seconds are (30.6 − 30) × 60 = 36, giving
   * "36.000". Non-numeric input throws NumberFormatException.
   */
  private String[] DEC_DMS_CONVERT(String value) {
    DecimalFormat df = null;
    Double back = new Double(value);
    double deg, min;
    String dms[] = new String[3];
    deg = back;

    df = new DecimalFormat("000");
    // RoundingMode.DOWN truncates toward zero, so 10.9 becomes "010" and not "011".
    df.setRoundingMode(RoundingMode.DOWN);
    dms[0] = df.format(deg);

    df = new DecimalFormat("00");
    df.setRoundingMode(RoundingMode.DOWN);
    // Parsing the formatted text back gives the truncated whole degrees, so the minutes are
    // computed from the same value that is shown.
    deg = new Double(dms[0]);
    min = (back - deg) * 60;
    dms[1] = df.format(min);

    deg = new Double(dms[0]);
    min = new Double(dms[1]);
    // Seconds come from the remainder left after taking away the truncated minutes. This last
    // format uses the default rounding and is not truncated.
    double sec = ((back - deg) * 60 - min) * 60;
    df = new DecimalFormat("00.000");
    dms[2] = df.format(sec);

    return dms;
  }

  /**
   * `menu` 0 inflates the main menu, 1 the open menu and 2 the save menu. Any other value shows an
   * empty popup. Every item is routed to onMenuItemClick because this activity is the listener.
   */
  private void showPopup(View v, int menu) {
    PopupMenu popup = new PopupMenu(this, v);
    popup.setOnMenuItemClickListener(this);
    MenuInflater inflater = popup.getMenuInflater();
    switch (menu) {
      case 0:
        inflater.inflate(R.menu.menu, popup.getMenu());
        break;
      case 1:
        inflater.inflate(R.menu.open, popup.getMenu());
        break;
      case 2:
        inflater.inflate(R.menu.save, popup.getMenu());
        break;
    }
    popup.show();
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.help:
        Intent help = null;
        try {
          // The help screen is loaded by class name. If it is missing, the failure is rethrown as
          // NoClassDefFoundError, which nothing here catches.
          help = new
                  Intent(this, Class.forName("pelraro.survey.ntm_utm.help"));
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        // The "W" extra tells the help screen which section to show.
        help.putExtra("Help", "W");
        startActivity(help);
        return true;
      case R.id.status:
        obj.checkSub(this, "SUB");
        return true;
      case R.id.recent_file:
        recentIntent();
        return true;
      case R.id.open_file:
        open();
        return true;
      case R.id.save:
        save();
        return true;
      case R.id.save_as:
        export();
        return true;
      default:
        return false;
    }
  }

  /**
   * Fills the active system's path field from obj.getPathWorld when it is empty, leaving a path
   * already there as it is, then opens the recent-files screen for a result. The request code (12
   * UTM, 14 WGS84, 13 NTM) is what onActivityResult-style handling must use to tell the systems
   * apart.
   */
  private void recentIntent() {
    try {
      Intent recent_intent = null;
      int requestCode = 12;
      if (ut == 1) {
        if (path_utm.getText().toString().trim().isEmpty()) {
          getpath = obj.getPathWorld(Const.utm, ".txt");
          path_utm.setText(getpath);
        }
        requestCode = 12;
      }
      if (ut == 2) {
        if (path_wgs.getText().toString().trim().isEmpty()) {
          getpath = obj.getPathWorld(Const.wgs, ".txt");
          path_wgs.setText(getpath);
        }
        requestCode = 14;
      }
      if (ut > 2) {
        if (path_ntm.getText().toString().trim().isEmpty()) {
          getpath = obj.getPathWorld(Const.ntm, ".txt");
          path_ntm.setText(getpath);
        }
        requestCode = 13;
      }
      try {
        recent_intent = new Intent(this,
                Class.forName("pelraro.survey.ntm_utm.recent"));
      } catch (ClassNotFoundException e) {
        // This is an Error, not an Exception, so the outer catch that shows the toast does not
        // handle it.
        throw new NoClassDefFoundError(e.getMessage());
      }
      startActivityForResult(recent_intent,
              requestCode);
      overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    } catch (Exception e) {
      showToast("viewing error");
    }
  }

  /**
   * Chooses the current path for the active system, or the system's default file when its field is
   * empty, and opens the file picker for a result. If `ut` were below 1, the path would stay the
   * external storage root and the code would stay 12.
   */
  private void open() {
    Intent open_intent = null;
    String pick[] = null;
    int requestCode = 12;
    String root = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    String path = root;
    if (ut == 1) {
      path = path_utm.getText().toString();
      if (path.isEmpty()) {
        getpath = obj.getPathWorld(Const.utm, ".txt");
        path = getpath;
      }
    }
    if (ut == 2) {
      path = path_wgs.getText().toString();
      if (path.isEmpty()) {
        getpath = obj.getPathWorld(Const.wgs, ".txt");
        path = getpath;
      }
      requestCode = 14;
    }
    if (ut > 2) {
      path = path_ntm.getText().toString();
      if (path.isEmpty()) {
        getpath = obj.getPathWorld(Const.ntm, ".txt");
        path = getpath;
      }
      requestCode = 13;
    }

    try {
      open_intent = new Intent(this,
              Class.forName("pelraro.survey.ntm_utm.pickFile"));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    String appFolder = obj.getAppFolder("/COORDINATE CONVERSION/WORLD").toString();
    // The picker gets the world folder twice and then the current path, in that order.
    pick = new String[]{appFolder, appFolder, path};
    open_intent.putExtra("pick", pick);
    startActivityForResult(open_intent,
            requestCode);
    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
  }

  /**
   * Runs only when checkAndRequestPermissions returns true and `Const.subscribe` is set; without a
   * subscription it shows the premium dialog instead. `post_permission` is set to 1 first, so a
   * later permission result can tell that a save asked for it. `Const.INTENT_WHICH` records which
   * system was saved.
   */
  private void save() {
    post_permission = 1;
    if (!checkAndRequestPermissions()) {
		
    } else {
      if (!(Const.subscribe)) {
        sub_dialog("Oops!! Saving coordinates is for premium package.");
      } else {
        if (ut == 1) {
          Const.INTENT_WHICH = Const.INTENT_UTM;
          getpath = path_utm.getText().toString();
          if (getpath.trim().isEmpty()) {
            getpath = obj.getPathWorld("utm", ".txt");
            path_utm.setText(getpath);
          }
          String extension = ".txt";
          // Picks the save format from the path: ".xls" gives xls, ".csv" replaces that with csv,
          // and anything else stays txt. For "points.csv", the substring(1) below passes "csv".
          if (getpath.endsWith(".xls") || getpath.endsWith(".csv")) {
            extension = ".xls";
          }
          if (getpath.endsWith(".csv")) {
            extension = ".csv";
          }

          String x = utm_easting.getText().toString(),
                  y = utm_northing.getText().toString(),
                  z = utmzone.getText().toString();
          // Blank fields are replaced by a single space so each of the three slots in the record
          // holds text. With easting "500000", a blank northing and zone "32", the record is
          // 500000, separator, a space, separator, 32.
          if (x.trim().isEmpty()) {
            x = " ";
          }
          if (y.trim().isEmpty()) {
            y = " ";
          }
          if (z.trim().isEmpty()) {
            z = " ";
          }
          saving(getpath, Const.utm, extension.substring(1), new
                  StringBuffer().append(x).append("VLONNDEMUPDATEDEMSVLONN")
                  .append(y)
                  .append("VLONNDEMUPDATEDEMSVLONN").append(z).toString());
        }

        // WGS84 records carry longitude, latitude and the literal "empty" as a third field, as
        // joinCord reads three. Any other extension saves nothing.
        if (ut == 2) {

          Const.INTENT_WHICH = Const.INTENT_WGS;
          getpath = path_wgs.getText().toString();
          if (getpath.trim().isEmpty()) {
            getpath = obj.getPathWorld(Const.wgs, ".txt");
            path_wgs.setText(getpath);
          }
          if (getpath.endsWith(".xls")) {
            saving(getpath, Const.wgs, "xls", new
                    StringBuffer().append(lon.getText().toString()).append("VLONNDEMUPDATEDEMSVLONN")
                    .append(lat.getText().toString())
                    .append("VLONNDEMUPDATEDEMSVLONN").append("empty")
                    .toString());
          }
          if (getpath.endsWith(".csv")) {
            saving(getpath, Const.wgs, "csv", new
                    StringBuffer().append(lon.getText().toString()).append("VLONNDEMUPDATEDEMSVLONN")
                    .append(lat.getText().toString())
                    .append("VLONNDEMUPDATEDEMSVLONN").append("empty")
                    .toString());
          }
          if (getpath.endsWith(".txt")) {
            String x = lon.getText().toString(),
                    y = lat.getText().toString(),
                    z = "empty";
            if (x.trim().isEmpty()) {
              x = " ";
            }
            if (y.trim().isEmpty()) {
              y = " ";
            }
            if (z.trim().isEmpty()) {
              z = " ";
            }
            saving(getpath, Const.wgs, "txt", new
                    StringBuffer().append(x).append("VLONNDEMUPDATEDEMSVLONN")
                    .append(y)
                    .append("VLONNDEMUPDATEDEMSVLONN").append(z).toString());
          }
        }
        // NTM uses the same extension rule as UTM, and its third field is always the literal
        // "empty" because NTM has no zone.
        if (ut > 2) {
          Const.INTENT_WHICH = Const.INTENT_NTM;
          getpath = path_ntm.getText().toString();
          if (getpath.trim().isEmpty()) {
            getpath = obj.getPathWorld(Const.ntm, ".txt");
            path_ntm.setText(getpath);
          }
          String extension = ".txt";
          if (getpath.endsWith(".xls") || getpath.endsWith(".csv")) {
            extension = ".xls";
          }
          if (getpath.endsWith(".csv")) {
            extension = ".csv";
          }

          String x = ntm_easting.getText().toString(),
                  y = ntm_northing.getText().toString(),
                  z = "empty";
          if (x.trim().isEmpty()) {
            x = " ";
          }
          if (y.trim().isEmpty()) {
            y = " ";
          }
          if (z.trim().isEmpty()) {
            z = " ";
          }

          saving(getpath, Const.ntm, extension.substring(1), new
                  StringBuffer().append(x).append("VLONNDEMUPDATEDEMSVLONN")
                  .append(y)
                  .append("VLONNDEMUPDATEDEMSVLONN").append(z).toString());
        }
      }
    }
  }

  /**
   * Parses both strings with `new Double`, so blank or non-numeric text throws
   * NumberFormatException to the caller. The type flag and both EPSG codes are passed through
   * unchanged.
   */
  private String[] transform(boolean type, String lon, String lat, String fromEPSG, String toEPSG) {
    // delegate to the datum transformation class
    return new datum_transformation().start(type, new Double(lon), new
            Double(lat), fromEPSG, toEPSG);
  }

  private void sub_dialog(String txt) {
    obj.sub_dialog(txt);
  }

  /**
   * Creates `obj` before anything else, because checkSub and every later helper call need it. The
   * subscription check runs only when permissions are already granted.
   */
  private void permission() {
    obj = new object(this);
    if (!checkAndRequestPermissions()) {

    } else {
      obj.checkSub(this, "check_sub");
    }
  }
	
  /**
   * `type` 0 makes UTM the input, 1 makes WGS84 the input and 2 makes NTM the input. The input
   * system's fields get the input border and all others the output border. The header that reads
   * "Input" is `input` for UTM, `output1` for WGS84 and `output` for NTM. `value` picks the field
   * to focus: for UTM 0 is easting, 1 northing and 2 zone, and any other value leaves focus
   * unchanged; for the other systems 0 is the first field and anything else the second.
   */
  private void swap(int type, int value) {
    if (type == 0) {
      // UTM is the input
      utm_northing.setBackground(getResources().getDrawable(input_border_color));
      utm_easting.setBackground(getResources().getDrawable(input_border_color));

      ntm_northing.setBackground(getResources().getDrawable(output_border_color));
      ntm_easting.setBackground(getResources().getDrawable(output_border_color));

      utmzone.setBackground(getResources().getDrawable(input_border_color));
      utmzone.setBackground(getResources().getDrawable(input_border_color));

      lat.setBackground(getResources().getDrawable(output_border_color));
      lon.setBackground(getResources().getDrawable(output_border_color));
      // request focus on the selected field
      if (value == 0) {
        // Setting the selection at its own start turns any highlighted range into a caret before
        // focus moves.
        Selection.setSelection(utm_easting.getText(), utm_easting.getSelectionStart());
        utm_easting.requestFocus();
      }
      if (value == 1) {
        Selection.setSelection(utm_northing.getText(), utm_northing.getSelectionStart());
        utm_northing.requestFocus();
      }
      if (value == 2) {
        Selection.setSelection(utmzone.getText(), utmzone.getSelectionStart());
        utmzone.requestFocus();
      }
      input.setText("Input");
      input.setTextColor(getResources().getColor(R.color.color_dark));

      output.setText("Output");
      output.setTextColor(Color.GRAY);

      output1.setText("Output");
      output1.setTextColor(Color.GRAY);
    }
    if (type == 1) {
      // WGS84 is the input
      lat.setBackground(getResources()
              .getDrawable(input_border_color));
      lon.setBackground(getResources()
              .getDrawable(input_border_color));

      ntm_northing.setBackground(getResources()
              .getDrawable(output_border_color));
      ntm_easting.setBackground(getResources()
              .getDrawable(output_border_color));

      utm_northing.setBackground(getResources()
              .getDrawable(output_border_color));
      utm_easting.setBackground(getResources()
              .getDrawable(output_border_color));

      utmzone.setBackground(getResources()
              .getDrawable(output_border_color));
      utmzone.setBackground(getResources()
              .getDrawable(output_border_color));
      if (value == 0) {
        Selection.setSelection(lon.getText(), lon.getSelectionStart());
        lon.requestFocus();
      } else {
        Selection.setSelection(lat.getText(), lat.getSelectionStart());
        lat.requestFocus();
      }

      output1.setText("Input");
      output1.setTextColor(getResources().getColor(R.color.color_dark));

      output.setText("Output");
      output.setTextColor(Color.GRAY);

      input.setText("Output");
      input.setTextColor(Color.GRAY);

    }
    if (type == 2) {
      // NTM is the input
      utm_northing.setBackground(getResources().getDrawable(output_border_color));
      utm_easting.setBackground(getResources().getDrawable(output_border_color));
      utmzone.setBackground(getResources().getDrawable(output_border_color));
      utmzone.setBackground(getResources().getDrawable(output_border_color));

      lat.setBackground(getResources().getDrawable(output_border_color));
      lon.setBackground(getResources().getDrawable(output_border_color));

      ntm_northing.setBackground(getResources().getDrawable(input_border_color));
      ntm_easting.setBackground(getResources().getDrawable(input_border_color));
      // focus on the selected field
      if (value == 0) {
        Selection.setSelection(ntm_easting.getText(), ntm_easting.getSelectionStart());
        ntm_easting.requestFocus();
      } else {
        Selection.setSelection(ntm_northing.getText(), ntm_northing.getSelectionStart());
        ntm_northing.requestFocus();
      }

      output.setText("Input");
      output.setTextColor(getResources()
              .getColor(R.color.color_dark));

      output1.setText("Output");
      output1.setTextColor(Color.GRAY);

      input.setText("Output");
      input.setTextColor(Color.GRAY);

    }
	
  }

  /**
   * Each datum entry holds three parts joined by "bc-ul-bc". The label shows part 1 followed by
   * part 0 in brackets, and part 2, trimmed, becomes `ntmcode` for later transforms. An
   * out-of-range `datumNo` or an entry with too few parts ends in the catch, which shows the
   * exception message.
   */
  private void changeDatum() {
    try {
      String[] ntm_details = getResources().getStringArray(R.array.datumDetails);
      String splitter = "bc-ul-bc";
      String[] parts = ntm_details[datumNo].split(splitter);
      // label shows part 1 with part 0 in brackets; part 2 is the code
      this.ntm.setText(parts[1] + " (" + parts[0] + ")");
      ntmcode = parts[2].trim();
    } catch (Exception e) {
      showToast(e.getMessage());
    }
  }


  private void destroy_compute() {
    try{
      // cancel(true) lets a running task be interrupted. A task that is already cancelled is
      // skipped, and any exception from cancelling is ignored.
      if (compute != null && (!compute.isCancelled())) {
        compute.cancel(true);
      }
    }catch(Exception ignored){
	
    }
  }
	
  private void destroy_deg_min() {
    try{
      if (deg_min != null && (!deg_min.isCancelled())) {
        deg_min.cancel(true);
      }
    }catch(Exception ignored){
	
    }
  }
	
  @Override
  public void onDestroy() {
    super.onDestroy();
    try{
      // `Const.subscribe` is a static flag, so clearing it here makes save refuse until something
      // sets it true again. The cancels follow super.onDestroy and stop background work from
      // continuing after the screen is gone.
      Const.subscribe = false;
      destroy_compute();
      destroy_deg_min();
	}catch(Exception ignored){
		
	}
  }

/*
 * Handles the results of file-picker, save-as, recent-file and datum screens for a coordinate
 * converter that shows UTM, NTM and latitude/longitude values side by side. onActivityResult
 * switches first on the result code, which picks the action (open, save as xls, txt or csv, open
 * recent, set datum, re-initialise), and then on the request code 12, 13 or 14, which picks the
 * UTM, NTM or WGS field set. File actions run only while Const.subscribe is true and otherwise
 * show an upgrade dialog, and every branch catches its own exceptions and reports them with a
 * toast. Nested listener classes route dialog buttons and billing or premium screen clicks to
 * activity methods, often using the clicked view's id as an index.
 */
/**
 * One activity holds three coordinate field groups: UTM easting, northing and zone, NTM easting
 * and northing, and WGS latitude and longitude. Request code 12 always means the UTM group, 13 the
 * NTM group and 14 the WGS group, in every result branch below.
 */
    /**
     * The result code chooses the action and the request code chooses which field group it acts
     * on; any other combination falls through with no effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            switch (resultCode) {
                // Open a picked file: the "pick" extra is passed to readRecentFile with -2 for
                // UTM, -1 for WGS and 0 for NTM, the same mapping the recent-file branch uses. The
                // path labels are not updated here.
                case Const.INTENT_PICK:
                    try
                    {
                        // Premium gate; without a subscription no file is read and only the
                        // upgrade dialog is shown.
                        if(Const.subscribe)
                        {

                            String fff = intent.getStringExtra("pick");


                            if(requestCode==Const.INTENT_UTM)
                            {
                                readRecentFile(fff,-2);


                            }
                            if(requestCode==Const.INTENT_WGS)
                            {
                                readRecentFile(fff,-1);


                            }
                            if(requestCode==Const.INTENT_NTM)
                            {

                                readRecentFile(fff,0);
                            }

                        }

                        else
                        {
                           sub_dialog("Oops!! Opening or importing coordinates is for premium package.");

                        }
                    }
                    catch(Exception e)
                    {
                        // A null intent or a failure in readRecentFile lands here, so the user
                        // sees a toast rather than a crash.
                        showToast("error in fectching activity result");
                    }
                    break;
                // Save as xls: the "saveAs" path is shown in the group's label, stored in getpath
                // and passed to saving together with the group's Const value.
                case Const.INTENT_SAVEEXCELAS:
                    try
                    {
                        if(Const.subscribe)
                        {

                            if(requestCode==Const.INTENT_UTM)
                            {
                                String fff = intent.getStringExtra("saveAs");
                                path_utm.setText(fff);
                                getpath = fff;
                                // The payload is easting, separator, northing, separator, zone;
                                // for example easting 500000, northing 4649776 and zone 31 give
                                // "500000", the separator, "4649776", the separator, then "31".
                                // Only the zone is trimmed in this branch.
                                saving(getpath, Const.utm, "xls", new StringBuffer().append(new StringBuffer().append
                                        (utm_easting.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(utm_northing.getText().toString()+"VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());

                            }
                            if(requestCode==Const.INTENT_NTM)
                            {
                                String fff = intent.getStringExtra("saveAs");
                                path_ntm.setText(fff);
                                getpath = fff;
                                // The NTM payload also ends with the UTM zone field, so it always
                                // has three separated parts like the other groups.
                                saving(getpath,Const.ntm,"xls", new StringBuffer().
                                        append(new StringBuffer().append
                                                (ntm_easting.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(ntm_northing.getText().toString()+"VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());


                            }
                            if(requestCode==Const.INTENT_WGS)
                            {
                                String fff = intent.getStringExtra("saveAs");
                                path_wgs.setText(fff);
                                getpath = fff;
                                // For WGS, longitude comes first and latitude second, matching the
                                // easting-then-northing order of the grid groups.
                                saving(getpath,Const.wgs,"xls", new StringBuffer().
                                        append(new StringBuffer().append
                                                (lon.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(lat.getText().toString()+"VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());


                            }

                        }

                        else
                        {
                            sub_dialog("Oops!! Saving coordinates to is for premium package.");

                        }
                    }
                    catch(Exception e)
                    {
                        showToast("error in fectching activity result");
                    }
                    break;
                // Save as txt: same three-part payload, but here the UTM easting and northing are
                // trimmed as well, and neither the path label nor getpath is updated.
                case Const.INTENT_SAVETXTAS:

                    try
                    {
                        if(Const.subscribe)
                        {

                            if(requestCode==Const.INTENT_UTM)
                            {
                                String output = intent.getStringExtra("saveAs");
                                // The three nested buffers build easting, separator, northing,
                                // separator, zone; the separator sits after the northing instead
                                // of being glued to it, which gives the same result string as the
                                // xls branch.
                                saving(output,Const.utm,"txt", new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                                utm_easting.getText().toString().trim()+"VLONNDEMUPDATEDEMSVLONN").append(utm_northing.getText().toString().trim())).
                                                append("VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());
                            }


                            if(requestCode==Const.INTENT_WGS)
                            {
                                String output = intent.getStringExtra("saveAs");
                                saving(output,Const.wgs,"txt", new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                                lon.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(lat.getText().toString())).
                                                append("VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());
                            }

                            if(requestCode==Const.INTENT_NTM)
                            {
                                String output = intent.getStringExtra("saveAs");
                                saving(output,Const.ntm,"txt", new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                                ntm_easting.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(ntm_northing.getText().toString())).
                                                append("VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());

                            }


                        }

                        else
                        {
                            sub_dialog("Oops!! Saving coordinates is for premium package.");

                        }
                    }
                    catch(Exception e)
                    {
                        showToast("error in fectching activity result");
                    }
                    break;


                // Save as csv: identical to the xls branch except for the "csv" format string,
                // including updating the path label and getpath.
                case Const.INTENT_SAVECSVAS:
                    try
                    {
                        if(Const.subscribe)
                        {
                            if(requestCode==Const.INTENT_UTM)
                            {
                                String savingpath = intent.getStringExtra("saveAs");
                                path_utm.setText(savingpath);
                                getpath = savingpath;
                                saving(getpath, Const.utm, "csv", new StringBuffer().append(new StringBuffer().append
                                        (utm_easting.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(utm_northing.getText().toString()+"VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());


                            }

                            if(requestCode==Const.INTENT_WGS)
                            {
                                String savingpath = intent.getStringExtra("saveAs");
                                path_wgs.setText(savingpath);
                                getpath = savingpath;
                                saving(getpath,Const.wgs,"csv", new StringBuffer().
                                        append(new StringBuffer().append
                                                (lon.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(lat.getText().toString()+"VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());


                            }
                            if(requestCode==Const.INTENT_NTM)
                            {
                                String savingpath = intent.getStringExtra("saveAs");
                                path_ntm.setText(savingpath);
                                getpath = savingpath;
                                saving(getpath,Const.ntm,"csv", new StringBuffer().
                                        append(new StringBuffer().append
                                                (ntm_easting.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(ntm_northing.getText().toString()+"VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());


                            }




                        }

                        else
                        {
                           sub_dialog("Oops!! Saving coordinates is for premium package.");

                        }
                    }
                    catch(Exception e)
                    {
                        showToast("error in fectching activity result");
                    }
                    break;


                // Open recent: the "recent" extra is a list and only its first entry is used, as
                // label text, as getpath and as the file to read.
                case Const.INTENT_RECENT:
                    try
                    {
                        if(Const.subscribe)
                        {

                            // An empty list makes get(0) throw and a missing extra gives null;
                            // both are caught below and shown as a toast.
                            recentList = intent.getStringArrayListExtra("recent");
                            if(requestCode==Const.INTENT_UTM)
                            {
                                path_utm.setText(recentList.get(0));
                                getpath = recentList.get(0);
                                readRecentFile(recentList.get(0),-2);


                            }
                            if(requestCode==Const.INTENT_WGS)
                            {
                                path_wgs.setText(recentList.get(0));
                                getpath = recentList.get(0);
                                readRecentFile(recentList.get(0),-1);


                            }
                            if(requestCode==Const.INTENT_NTM)
                            {

                                path_ntm.setText(recentList.get(0));
                                getpath = recentList.get(0);
                                readRecentFile(recentList.get(0),0);
                            }




                        }
                        else
                        {
                            sub_dialog("Oops!! Opening recent saved coordinates is for premium package.");

                        }
                    }
                    catch(Exception e)
                    {
                        showToast("error in fectching activity result");
                    }
                    break;

                // Datum choice: the "datum intent" extra must be a decimal integer string such as
                // "3"; anything else, or null, throws before the file write, so the stored datum
                // and the display stay unchanged.
                case Const.INTENT_DATUM:
                    try
                    {

                        String datum_list = intent.getStringExtra("datum intent");

                        datumNo = new Integer(datum_list);
                        // The datum is saved as text, for example 3 becomes "3", in datumWORLD.txt
                        // in app-private storage, so it is written before changeDatum applies it.
                        obj.WriteFile(new File(getFilesDir(), Const.datumNoWorld), "" + datumNo);
                        changeDatum();
                    }
                    catch(Exception e)
                    {
                        showToast("error in fectching activity result");
                    }
                    break;
                // Result code 21 rebuilds the widgets through initialiseWidget.
                case 21:

                    try
                    {
                        initialiseWidget();
                    }
                    catch(Exception e)
                    {
                        showToast("error in fectching activity result");
                    }
                    break;
            }


    }

    /**
     * Long-duration toast shown for every caught failure in the result handler.
     */
    private void showToast(String string) {
        Toast.makeText(MultipleConvertWorld.this,string,Toast.LENGTH_LONG).show();
    }

    /**
     * Any button closes the dialog it belongs to and then starts the subscription check tagged
     * "billing dialog".
     */
    class BillingDialogListener implements DialogInterface.OnClickListener{


        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            obj.checkSub(MultipleConvertWorld.this,"billing dialog");
        }


        /**
         * Assigned where a click must be taken but ignored.
         */
        class BillingNoOpClickListener implements View.OnClickListener
        {

            @Override
            public void onClick(View v)
            {
                //do nothing




            }
        }


    }

/*---------------------------------------------------------UI For Premium and Billing---------------------------------------------------------------------------------*/

    class DismissDialogListener implements DialogInterface.OnClickListener{


        /**
         * Closes whichever dialog the button belongs to, without any other action.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

/*
 * Wires the screen's billing, zone, file-import and dialog events to shared activity state, and
 * holds no logic of its own beyond index arithmetic. Listeners turn a view id into a slot index
 * and write it into shared fields such as itsTyping, activeButton, indexListNtm and focusedSlot,
 * which other activity methods then read. Positions 0 and 1 belong to the UTM and WGS inputs, so
 * slot ids are shifted by 2 for imageTransparent and by 3 for activeButton. For example, slot id 1
 * gives imageTransparent(3, …) and activeButton 4. File import runs on an AsyncTask that reads two
 * values off the UI thread and fills the matching fields on completion.
 */
    /**
     * Forwards billing readiness to the activity only when it was built with the mode string
     * "initialise"; purchase, error and restore callbacks are ignored. Its nested listeners reach
     * the activity through the same outer reference.
     */
    class BillingHandler
            implements BillingProcessor.IBillingHandler {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;
        private final String data;

        @Override
        public void onBillingInitialized() {
            // data must be non-null, since equals is called on it; any other mode string makes
            // initialisation a no-op.
            if (data.equals("initialise")) {
                new skuDetails().execute();
            }
        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }

        class PrimaryFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // Only gaining focus updates state; losing focus leaves itsTyping and activeButton
                // as they were.
                if (hasFocus) {
                    world.itsTyping = view.getId();
                    world.swap(world.itsTyping + 2, 0);
                    world.sw = world.itsTyping + 3;
                }
            }
        }

        class SecondaryFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    world.itsTyping = view.getId();
                    // Differs from the primary listener only in passing 1 instead of 0 as the
                    // second argument to imageTransparent.
                    world.swap(world.itsTyping + 2, 1);
                    world.sw = world.itsTyping + 3;
                }
            }
        }


        BillingHandler(String data) {
            this.data = data;
        }

    }

    /*
     * Reads the first two values of a .txt, .csv or .xls file into the input fields.
     * which: -2 fills the UTM fields, -1 the WGS fields, a value above -1 the NTM slot with that id.
     */
    class ConvertFileTask extends AsyncTask<String, Void, String> {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;
        private final String path;
        private final int which;

        /**
         * Created in the constructor so that onPreExecute, which runs before doInBackground,
         * already has a dialog to show.
         */
        ProgressDialog progress;
        object lock;
        String label;
        String error = "";
        /**
         * Starts as two empty strings, so a path with no recognised extension fills the fields
         * with empty text rather than failing.
         */
        String[] values = new String[]{"", ""};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("opening file in progress");
            progress.setCancelable(true);
            progress.show();
        }

        /**
         * Returns null on success and the exception message on failure; onPostExecute treats any
         * non-null result as an error to show.
         */
        @Override
        protected String doInBackground(String[] params) {
            try {
                File file = new File(path);
                // The extension checks use endsWith and so are case-sensitive: "data.TXT" matches
                // neither and leaves values empty.
                if (path.endsWith(".txt") || path.endsWith(".csv")) {
                    values = world.obj.read(file);
                }
                if (path.endsWith(".xls")) {
                    values = new excel().read(new File(path));
                }
                // Picks the label target: Const.utm for -2 (and any value below -1), Const.wgs for
                // -1, and for slots Const.ntm joined with itsTyping, e.g. itsTyping 2 gives
                // Const.ntm + "2".
                String to = Const.utm;
                if (which == -1)
                    to = Const.wgs;
                if (which > -1) {
                    // Sets indexListNtm only when some NTM button's id equals which; with no
                    // match, the previous index is kept and used later in onPostExecute.
                    for (int i = 0; i < world.btnListNtm.size(); i++) {
                        if (((ImageView) world.btnListNtm.get(i)).getId() == which) {
                            world.indexListNtm = which;
                            break;
                        }
                    }
                    to = Const.ntm + world.itsTyping;

                }
                world.saveToRecent(path, to);
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        /**
         * Persists the zone in the app files directory under Const.utmzoneHem. The first call
         * writes the given text and uses it, while later calls ignore the argument and use the
         * trimmed file content. zoneVal is rebuilt on every call.
         */
        private void getUtmZone(String new_zone) {
            world.zoneVal = new StringBuilder();
            File file = new File(world.getFilesDir(), Const.utmzoneHem);
            if (!file.exists()) {
                world.obj.WriteFile(file, new_zone);
                world.zoneVal.append(new_zone);
            } else {
                world.zoneVal.append(world.obj.ReadFile(file).trim());
            }

        }


        /**
         * Runs on the UI thread, and the progress dialog is dismissed before either outcome is
         * handled.
         */
        @Override
        protected void onPostExecute(String e) {
            super.onPostExecute(e);
            progress.dismiss();
            if (e != null) {
                showToast(e);
            } else {
                try {
                    // Records the source path first so that every branch below can show it in its
                    // path label.
                    world.getpath = path;

                    if (which == -2) {
                        world.utm_easting.setText(values[0].trim());
                        world.utm_northing.setText(values[1].trim());
                        world.path_ntm.setText(world.getpath);
                        String new_zone = "32N", new_hem = "32N";
                        // Sends "32N\n32N", which is written only if the zone file does not exist
                        // yet; an existing file keeps its stored value.
                        getUtmZone((new_zone + "\n") + new_hem);
                        world.swap(0, 0);
                        world.sw = 1;
                    }
                    if (which == -1) {
                        world.lon.setText(values[0].trim());
                        world.lat.setText(values[1].trim());

                        // The number format is chosen from the first value: "12,5" contains a
                        // comma and selects decimal mode with label DEC, while anything else
                        // selects D.M.S.
                        if (values[0].contains(",")) {
                            world.decDeg = false;
                            world.dms.setText("DEC");
                        } else {
                            world.decDeg = true;
                            world.dms.setText("D.M.S");
                        }
                        world.path_wgs.setText(world.getpath);
                        world.swap(1, 0);
                        world.sw = 2;
                    }
                    if (which > -1) {
                        // Uses the index found during the background search as the typing
                        // position, so all three lists must hold an entry at that index.
                        world.itsTyping = world.indexListNtm;
                        world.swap(world.itsTyping + 2, 0);
                        world.sw = world.itsTyping + 3;
                        ((EditText) world.ntm_easting_list.get(world.itsTyping)).setText(values[0].trim());
                        ((EditText) world.ntm_northing_list.get(world.itsTyping)).setText(values[1].trim());
                        ((TextView) world.path_ntm_list.get(world.itsTyping)).setText(world.getpath);
                    }
                } catch (Exception ex) {
                    // Any failure while filling fields, such as an index outside a list, is
                    // reported as a message instead of ending the activity.
                    showToast(ex.getMessage());
                }
            }
        }

        /**
         * The ProgressDialog takes the activity as its context, so the task must be built while
         * the activity is alive.
         */
        ConvertFileTask(String path, int id) {
            this.path = path;
            which = id;
            progress = new ProgressDialog(world);
            lock = new object();
        }

    }


    class DismissAndLoadSkuListener implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View view) {
            world.alertDialog.dismiss();
            // Closes the dialog before starting the skuDetails task with an empty argument array.
            new skuDetails().execute(new String[0]);
        }
    }


    class DismissClickListener implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View view) {
            world.alertDialog.dismiss();
        }

    }

    class DismissAndReloadSkuListener implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View view) {
            world.alertDialog.dismiss();
            new skuDetails().execute(new String[0]);
        }
    }

    class DismissButtonListener implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View view) {
            world.alertDialog.dismiss();
        }
    }

    class DismissCloseListener implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View v) {
            world.alertDialog.dismiss();
        }
    }

    class ConfirmDismissAndSubscribeListener implements DialogInterface.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;
        private final android.app.AlertDialog dialog;

        /**
         * Ignores the DialogInterface argument and dismisses the alert passed to the constructor,
         * along with panelListDialog, before fetching sku details.
         */
        @Override
        public void onClick(DialogInterface d, int which) {
            dialog.dismiss();
            world.alertDialog.dismiss();
            new skuDetails().execute(new String[0]);
        }

        ConfirmDismissAndSubscribeListener(android.app.AlertDialog dialog) {
            this.dialog = dialog;
        }
    }

    class DismissAlertDialogListener implements DialogInterface.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(DialogInterface d, int which) {
            // Only closes panelListDialog; no purchase flow is started.
            world.alertDialog.dismiss();
        }
    }


    class OneValueFocusListener implements View.OnFocusChangeListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                world.itsTyping = view.getId();
                // Same as the field focus listener except that 1 is passed instead of 0 as the
                // second argument to imageTransparent.
                world.swap(2, 1);
                world.sw = 3;
            }
        }
    }

/*
 * Converts lists of coordinates typed one per line in text fields, and saves and reloads them,
 * using background tasks that share the activity's fields. SaveTask first builds its text
 * with joinCord, then writes it as a plain text file or as an xls sheet, and finally updates the
 * labels, title and Metadatum for the kind of data saved. DegreeFormatTask reads the lat and lon
 * fields, converts each line between the comma-joined three-part form and a single value, and
 * writes the results back.
 * The lat_min flag and the lblSec label are toggled together, and SaveTask reads lat_min to choose
 * its column separator.
 */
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
                    if(decDeg||!which.equals("wgs"))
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
                    saveToRecent(path,which+recentNum);
                else
                    saveToRecent(path,which);
            }catch (Exception e){
                saved= e.getMessage();
            }
        }

        /**
         * Writes txt to the path exactly as given, so the extension is kept, unlike excel().
         */
        private void txt(){
            try {
                saved= obj.WriteFile(new File(path),txt);

                if (which.startsWith(Const.ntm))
                    saveToRecent(path,which+recentNum);
                else
                    saveToRecent(path,which);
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
                    showToast(rer);
                else {

                    getpath = path;
                    if(which.equals(Const.utm)) {
                        swap(0, 0);
                        sw=1;
                        path_ntm.setText(getpath);
                    }
                    if(which.equals(Const.wgs)) {
                        swap(1, 0);
                        sw=2;
                        path_wgs.setText(getpath);
                    }

                    if(which.startsWith(Const.ntm)) {
                        currentNtm=recentNum;
                        swap(currentNtm + 2, 0);
                        sw=currentNtm + 3;
                        ((TextView)ntmLabels.get(recentNum)).setText(getpath);
                    }
                    whichDatum  =which;
                    // The message shown is saved, which holds either the writer's result or an
                    // exception message.
                    showToast(saved);
                    obj.WriteFile(new File(getFilesDir(), Const.datumNoWorld), "" + datumNo);
                }
            }catch (Exception e){
                showToast(e.getMessage());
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
    class DegreeFormatTask extends AsyncTask<Void,Integer,String> {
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
            menu_convert.setEnabled(false);
            // 0x82 dims the button while the task runs, and onPostExecute restores full alpha with
            // 0xFF.
            menu_convert.setAlpha(0X82);
            prgDeg.setVisibility(View.VISIBLE);
        }

        protected void onProgressUpdate(Integer... progress) {
            prgDeg.setProgress(progress[0]);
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

                prgDeg.setMax(latLen);
                if(isForward){//forward
                    if(latLen>0){
                        for (int n=0;n<latLen;n++){
                            publishProgress(n);
                            if(lonArr!=null&&n<lonArr.length)
                            {String t[]=DEC_DMS_CONVERT(lonArr[n]);lon2.append(t[0]+","+t[1]+","+t[2]+"\n");}
                            if(latArr!=null&&n<latArr.length)
                            {String t[]=DEC_DMS_CONVERT(latArr[n]);lat2.append(t[0]+","+t[1]+","+t[2]+"\n");}
                        }
                    }
                    else return "empty";

                }else {//reverse
                    if(latLen>0){
                        for (int n=0;n<latLen;n++){
                            publishProgress(n);
                            if(latArr!=null&&n<latArr.length){
                                String t=DMS_DEC_CONVERT(latArr[n]);
                                // A result starting with "minutes" is treated as an error message.
                                // The early return drops any partial output, so the fields stay as
                                // they were.
                                if(t.startsWith("minutes"))
                                    return t;
                                lat2.append(t+"\n");}
                            if(lonArr!=null&&n<lonArr.length){
                                String t=DMS_DEC_CONVERT(lonArr[n]);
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
            prgDeg.setVisibility(View.GONE);
            menu_convert.setEnabled(true);
            menu_convert.setAlpha(0XFF);
            // A non-empty what toggles lat_min and the lblSec text, only when the conversion
            // returned no message.
            if(rer==null && !what.isEmpty()) {
                if(decDeg) {
                    decDeg = false;
                    dms.setText("DEC");
                }
                else {
                    decDeg=true;
                    dms.setText("D.M.S");}
            }
            if(rer!=null)
                showToast(rer);
            else {
                // trim drops the trailing newline that each append added.
                lon.setText(lon2.toString().trim());
                lat.setText(lat2.toString().trim());
            }
        }

        DegreeFormatTask(boolean toLatLon, String notString){
            this.isForward= toLatLon;
            what=notString;
        }

    }

/*
 * Converts lists of coordinates, one value per line, between UTM, WGS84 latitude/longitude and one
 * or more local datum rows, keeping every field in step.
 * CoordinateConvertTask picks its source from datum_to_change (1 for UTM, 2 for WGS84,
 * last_datum_index+3 for the local row) and routes each line through WGS84. It writes results back
 * to the fields and passes the other datum rows to transformRow. ConvertRowsTask fills a single
 * row from the WGS84 fields. All tasks share idCodes, lat_list/lon_list, prg and
 * confirm_close_button, which stays disabled while a conversion runs.
 */
/**
 * Activity acting as its own click and popup-menu listener; the nested tasks and listeners below
 * read and write its fields directly rather than receiving them as parameters.
 */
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
            menu_convert.setEnabled(false);
            menu_convert.setAlpha(130);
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

                            String partresult[] = transform(false, latlines[r], lonlines[r], "EPSG:4326", to_this_code);//from wgs84 to the row's datum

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
                menu_convert.setEnabled(true);
                menu_convert.setAlpha(255);
                if(result!=null){
                    // "subscribe" is a sentinel result meaning the line limit was reached, and it
                    // gets the premium dialog instead of a plain alert.
                    if(result.equals("subscribe")){
                        sub_dialog("Oops!! Coordinate transformation for more than two coordinate lines is for premium package.");
                    }else{
                        showToast(result);
                    }
                }else if(index!=count){
                    ((EditText)lat_list.get(index)).setText(latOut.toString().trim());
                    ((EditText)lon_list.get(index)).setText(lonOut.toString().trim());
                }
            }catch (Exception fsc){
                showToast("Transformation error");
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
            menu_convert.setEnabled(false);
            menu_convert.setAlpha(130);
            prg.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // intValue starts as the first datum's index and is later reused as the loop
                // bound, set to lcount, so every longitude line is converted.
                int intValue = (Integer) idCodes.get(0);
                String[] details = getResources().getStringArray(R.array.datumDetails)[intValue].split("bc-ul-bc");
                // Reset on every run so zone labels from an earlier conversion don't pile up in
                // utmzone.
                zoneLines = new StringBuilder();

                    if (sw == 1) {//from utm
                        ntmcode = details[2].trim();
                        String s = utm_northing.getText().toString();
                        String s1 = utm_easting.getText().toString();
                        utm_codes = utmzone.getText().toString().trim().split("\n");
                        organiseText(s, s1);
                    }

                    if(sw==2){//from wgs84
                        ntmcode = details[2].trim();
                        organiseText(lat.getText().toString(), lon.getText().toString());
                    }

                    if(sw==last_datum_index+3){//from the local datum row
                        ntmcode = getResources().getStringArray(R.array.datumDetails)[(Integer) idCodes.get(last_datum_index)].split("bc-ul-bc")[2].trim();
                        organiseText(((EditText) lon_list.get(last_datum_index)).getText().toString(),
                                ((EditText) lat_list.get(last_datum_index)).getText().toString());
                    }

                    intValue = lcount;
                    prg.setMax(intValue);

                    for(int i=0; i<intValue; i++){
                        if(!Const.subscribe && i>1){
                            return "subscribe";
                        }
                        Integer holder[] = new Integer[1];
                        holder[0] = Integer.valueOf(i);
                        publishProgress(holder);

                        if(sw==1){
                            // Each UTM line is first taken to WGS84 using that line's own zone;
                            // the WGS84 result then feeds the conversion to the local datum.
                            utmcode = getDatumCode(utm_codes[i]);
                            a = transform(true, lonloops[i], latloops[i], utmcode, "EPSG:4326");
                            latOut.append(a[0]+"\n");
                            lonOut.append(a[1]+"\n");
                            a = transform(false, a[0], a[1], "EPSG:4326", ntmcode);
                            sb2.append(a[0]+"\n");
                            sb3.append(a[1]+"\n");
                        }
                        if(sw==2){
                            // fromLatLonToUTM appends to latOut, lonOut and zone_code itself, so
                            // its return value is not needed here.
                            fromLatLonToUTM(latloops[i], lonloops[i]);
                            a = transform(false, latloops[i], lonloops[i], "EPSG:4326", ntmcode);
                            sb2.append(a[0]+"\n");
                            sb3.append(a[1]+"\n");
                        }
                        // Uses > rather than ==, so any datum_to_change above 2 takes this branch:
                        // local row to WGS84 first, then WGS84 to UTM.
                        if(sw>2){
                            a = transform(true, lonloops[i], latloops[i], ntmcode, "EPSG:4326");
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
                if(!decDeg){
                    lat_ = DMS_DEC_CONVERT(wgslat);
                    lon_ = DMS_DEC_CONVERT(wgslon);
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
                utm_zoneHem = of_txt[0] + of_txt[1];
                utmcode = getDatumCode(utm_zoneHem);

                zoneLines.append(utm_zoneHem + "\n");//zoning
                outputdata = transform(false, lat_, lon_, "EPSG:4326", utmcode);//returns easting, northing
                latOut.append(outputdata[0]+"\n");
                lonOut.append(outputdata[1]+"\n");

                return outputdata;
            }

        @Override
        protected void onPostExecute(String result) {
            try{
                prg.setVisibility(View.GONE);
                menu_convert.setEnabled(true);
                menu_convert.setAlpha(255);
                // Error and "subscribe" results return early, so the success alert at the end is
                // shown only after a full write-back.
                if(result!=null){
                    if(result.equals("subscribe")){
                        sub_dialog("Oops!! Coordinate transformation for more than two coordinate lines is for premium package.");
                        return;
                    }
                    showToast(result);
                    return;
                }

                    if(sw==1){
                        lat.setText(latOut.toString().trim());
                        lon.setText(lonOut.toString().trim());
                        if(!decDeg){
                            deg_dms("", true);
                        }
                        String slat = sb2.toString().trim(); String slon = sb3.toString().trim();
                        ((EditText)lat_list.get(0)).setText(slat);
                        ((EditText)lon_list.get(0)).setText(slon);
                        // After row 0 is filled, every row index in idCodes is passed to
                        // transformRow so the other datum rows follow the new values.
                        if(idCodes.size()>1){
                            for(int i=0; i<idCodes.size(); i++){
                                new ConvertRowsTask(0, i).execute();
                            }
                        }
                    }

                    // Source was WGS84: UTM fields and row 0 are filled, and each row index is
                    // passed to transformRow along with the first datum's index.
                    if(sw==2){
                        utm_easting.setText(latOut.toString().trim());
                        utm_northing.setText(lonOut.toString().trim());
                        utmzone.setText(zoneLines.toString().trim());
                        ((EditText)lat_list.get(0)).setText(sb2.toString().trim());
                        ((EditText)lon_list.get(0)).setText(sb3.toString().trim());
                        if(idCodes.size()>1){
                            for(int i=0; i<idCodes.size(); i++){
                                new ConvertRowsTask((Integer) idCodes.get(0), i).execute();
                            }
                        }
                    }

                    // Source was the local row, so both the UTM fields and the WGS84 fields are
                    // rewritten from this run's output.
                    if(sw==last_datum_index+3){
                        utm_easting.setText(latOut.toString().trim());
                        utm_northing.setText(lonOut.toString().trim());
                        utmzone.setText(zoneLines.toString().trim());
                        lat.setText(sb2.toString().trim());
                        lon.setText(sb3.toString().trim());
                        if(!decDeg){
                            deg_dms("", true);
                        }
                        if(idCodes.size()>1){
                            new ConvertRowsTask((Integer) idCodes.get(sw + last_datum_index + 3), 0).execute();
                        }
                    }

            }catch (Exception f){
                showToast("Transformation error");
                return;
            }
            // Reached only when no exception occurred and result was null.
            showToast("Sucessfully transformed.");
        }

    }

    class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismisses the confirmation dialog, then starts skuDetails with an empty argument
            // array.
            alertDialog.dismiss();
            new skuDetails().execute(new String[0]);
        }

    }

    class DismissConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only closes confirmDialog; no other state changes.
            alertDialog.dismiss();
        }

    }


    class FinishActivityClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes the activity when clicked.
            finish();
        }
    }

/*
 * Drives the plan-purchase dialogs and the focus tracking of an activity with two input fields.
 * Small listener classes close, confirm or retry the plan dialogs. A billing handler reacts only
 * to initialization. purchase_adapter builds one row per plan. Every listener works on fields of
 * the enclosing activity: the plan dialogs, the per-plan billing processors, the SKU arrays, the
 * st index list and the selected-position fields, so these must be assigned before any listener
 * fires. A row click records its position, closes its dialog, then subscribes to the SKU at index
 * st.get(position) in that plan's SKU array.
 */
/**
 * Activity that is its own click and popup-menu listener; its inner classes share its dialog,
 * billing and selection fields.
 */
  /**
   * Closes the second plan dialog without starting a purchase or changing any selection.
   */
  class CloseSecondPlanClick implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      alertDialog.dismiss();
    }

  }

  /**
   * Confirm button of an alert shown over the third plan dialog; both are dismissed before a new
   * skuDetails is executed.
   */
  class ConfirmThirdPlanPurchaseClick implements DialogInterface.OnClickListener {
    private final android.app.AlertDialog dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      // Closes the alert given at construction first, then the third plan dialog under it, so
      // neither is left showing once skuDetails starts.
      this.dialog.dismiss();
      alertDialog.dismiss();
      new skuDetails().execute();
    }

    /**
     * Binds this listener to one alert instance, the one its onClick will dismiss.
     */
    ConfirmThirdPlanPurchaseClick(android.app.AlertDialog dialog) {
      this.dialog = dialog;
    }

  }

  /**
   * Closes only the third plan dialog; no purchase or skuDetails call follows.
   */
  class CancelThirdPlanClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      alertDialog.dismiss();
    }

  }

  // Remembers the focused field when the first input gains focus.
  class FirstFieldFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
        // The view id is stored first, then onFieldFocused gets 2 and 0; inputState is set to 3
        // after that call, so any value the call gives inputState is overwritten.
        focusedViewId = view.getId();
        swap(2, 0);
        sw = 3;
      }
    }

  }

  // Remembers the focused field when the second input gains focus.
  class SecondFieldFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
        focusedViewId = view.getId();
        // Same order as the first field's listener; only the second argument differs, 1 instead of
        // 0.
        swap(2, 1);
        sw = 3;
      }
    }

  }

  /**
   * Retry on the seventh plan dialog: the dialog is closed, then a fresh skuDetails is created and
   * executed.
   */
  class SeventhPlanRetryClick implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      alertDialog.dismiss();
      new skuDetails().execute();
    }

  }

  class FinishClick implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // Ends the activity through finish().
      finish();
    }

  }

  class FifthPlanRetryClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      // If dismissing or starting skuDetails throws, the exception stops here and is not passed on
      // out of the click; getMessage can be null, so showFifthPlanError may receive null.
      try {
        alertDialog.dismiss();
        new skuDetails().execute();
      } catch (Exception e) {
        showToast(e.getMessage());
      }
    }

  }

  /**
   * Seventh-plan counterpart of FifthPlanRetryClick; failures go to showSeventhPlanError instead.
   */
  class SecondRetryClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      try {
        alertDialog.dismiss();
        new skuDetails().execute();
      } catch (Exception e) {
        showToast(e.getMessage());
      }
    }

  }

  class DismissSafeClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      // Only closes the seventh plan dialog; an exception from dismiss is reported through
      // showSeventhPlanError by its message.
      try {
        alertDialog.dismiss();
      } catch (Exception e) {
        showToast(e.getMessage());
      }
    }

  }

  /**
   * Confirm button of an alert shown over the seventh plan dialog; it closes the alert, then that
   * dialog, then runs a new skuDetails.
   */
  class ConfirmSecondPurchaseClick implements DialogInterface.OnClickListener {
    private final android.app.AlertDialog dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      this.dialog.dismiss();
      alertDialog.dismiss();
      new skuDetails().execute();
    }

    ConfirmSecondPurchaseClick(android.app.AlertDialog dialog) {
      this.dialog = dialog;
    }

  }

  /**
   * Closes the seventh plan dialog with no other effect.
   */
  class CancelSeventhPlanClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      alertDialog.dismiss();
    }

  }

  /**
   * Billing callback that acts only on initialization, and only when built with exactly the text
   * "initialise"; any other text leaves onBillingReady uncalled, and a null text makes equals
   * throw.
   */
  class BillingInitHandler implements BillingProcessor.IBillingHandler {
    private final String data;

    @Override
    public void onBillingInitialized() {
      if (this.data.equals("initialise")) {
        new skuDetails().execute();
      }
    }

    BillingInitHandler(String data) {
      this.data = data;
    }

    /**
     * Errors, purchases and restores are received but nothing is done with them in this handler.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

  }

  // Lists the purchase plans; each row's button starts the subscription for its plan.
  private class purchase_adapter extends ArrayAdapter<purchase_model> {

    /**
     * Each item of the given list becomes one row built from R.layout.purchase_layout.
     */
    public purchase_adapter(Context context, ArrayList<purchase_model> list) {
      super(context, R.layout.purchase_layout, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View rootView = convertView;
      purchase_model purchaseModel = getItem(position);
      ViewHolder viewholder;
      // A row is inflated, and its views are looked up and cached in a ViewHolder tag, only when
      // no recycled view is passed in. A recycled row reuses its tag, so findViewById runs once
      // per row view.
      if (convertView == null) {
        viewholder = new ViewHolder();
        // attachToRoot is false because the list view adds the returned row itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.purchase_layout, parent, false);
        viewholder.bt = (Button) rootView.findViewById(R.id.tvDetail);
        viewholder.tv_price = (TextView) rootView.findViewById(R.id.r);
        viewholder.tv_name = (TextView) rootView.findViewById(R.id.folder);
        viewholder.tv_detail = (TextView) rootView.findViewById(R.id.photo);
        viewholder.tv_img = (ImageView) rootView.findViewById(R.id.tvPlan);
        rootView.setTag(viewholder);
      } else {
        viewholder = (ViewHolder) convertView.getTag();
      }
      // Every view is rebound on each call, because a recycled row still shows the texts and image
      // of the item it last held.
      viewholder.tv_price.setText(purchaseModel.getPrice());
      viewholder.tv_name.setText(purchaseModel.getName());
      viewholder.tv_detail.setText(purchaseModel.getDetail());
      viewholder.tv_img.setImageResource(purchaseModel.getPhoto());
      // A new listener is set on every call so that the button carries this row's position, not
      // the one the recycled view had before; this one subscribes through the second plan.
      viewholder.bt.setOnClickListener(new ItemDetailClick(position));
      return rootView;
    }

    /**
     * Holds the views of one inflated row so later getView calls skip the lookups.
     */
    private class ViewHolder {
      Button bt;
      TextView tv_detail;
      ImageView tv_img;
      TextView tv_name;
      TextView tv_price;

      public ViewHolder() {
      }

    }

    /**
     * Second-plan row action. Example: if st.get(2) is 0, tapping row 2 closes secondPlanDialog,
     * sets secondSelectedPosition to 2 and subscribes to secondPlanSkus[0].
     */
    class ItemDetailClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        // The st entry is cast to Integer and unboxed; a position beyond st, or an index beyond
        // secondPlanSkus, throws.
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemDetailClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same second-plan subscription as ItemDetailClick, bound to one row position.
     */
    class ItemBuyClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemBuyClick(int position) {
        this.position = position;
      }

    }

    /**
     * Fourth-plan row action: it closes fourthPlanDialog, sets fourthSelectedPosition, then
     * subscribes to fourthPlanSkus at the index st gives for the row.
     */
    class ItemPlanClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemPlanClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same fourth-plan path as ItemPlanClick.
     */
    class ItemPlanSecondClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemPlanSecondClick(int position) {
        this.position = position;
      }

    }

    /**
     * Seventh-plan row action: seventhPlanDialog is closed and seventhSelectedPosition is set
     * before subscribing through seventhBillingProcessor.
     */
    class ItemPlanThirdClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemPlanThirdClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same fourth-plan path as ItemPlanClick.
     */
    class ItemPlanAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemPlanAltClick(int position) {
        this.position = position;
      }

    }

    /**
     * First-plan row action: it closes firstPlanDialog, records the row in firstSelectedPosition,
     * then subscribes to firstPlanSkus at the index st gives for the row.
     */
    class ItemRestoreClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemRestoreClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same first-plan path as ItemRestoreClick.
     */
    class ItemRestoreAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemRestoreAltClick(int position) {
        this.position = position;
      }

    }

    /**
     * Fifth-plan row action: it closes fifthPlanDialog, sets fifthSelectedPosition, then
     * subscribes through fifthBillingProcessor to fifthPlanSkus at the index st gives.
     */
    class ItemBuyAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemBuyAltClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same fifth-plan path as ItemBuyAltClick.
     */
    class ItemBuyOtherClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemBuyOtherClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same fifth-plan path as ItemBuyAltClick.
     */
    class ItemBuyOtherAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemBuyOtherAltClick(int position) {
        this.position = position;
      }

    }

    /**
     * Third-plan row action: thirdPlanDialog is closed and thirdSelectedPosition set before
     * subscribing to thirdPlanSkus at the index st gives for the row.
     */
    class ItemSubscribeClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemSubscribeClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same third-plan path as ItemSubscribeClick.
     */
    class ItemSubscribeThirdClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemSubscribeThirdClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same third-plan path as ItemSubscribeClick.
     */
    class ItemSubscribeFourthClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemSubscribeFourthClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same third-plan path as ItemSubscribeClick.
     */
    class ItemSubscribeAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        selectedPosition = this.position;
        obj.bp.subscribe(
            MultipleConvertWorld.this, Const.licenseKeyPkgs[((Integer) st.get(this.position)).intValue()]);
      }

      ItemSubscribeAltClick(int position) {
        this.position = position;
      }

    }

  }

/*
 * Handles the subscription-purchase dialogs, exporting to TXT, XLS or CSV, and input-field focus
 * tracking for the world multiple-conversion screen. Purchase, notice and upgrade buttons dismiss
 * their dialog and start a new skuDetails task. That task resets the shared item lists on the UI
 * thread, fills them in the background from the listing of each subscription not yet held, then
 * shows the purchase dialog. Export buttons dismiss alertDialog, call checkSection, build a target
 * path from getpath and pass it to savefile for a result. Focus listeners call swap and record the
 * active group in sw.
 */
	
	//PURCHASE
	class LoadSkuClickListener implements View.OnClickListener{
		/**
		 * Closes the purchase dialog before the task's onPreExecute shows the progress bar and
		 * rebuilds the lists.
		 */
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			new skuDetails().execute();								//loading data
		}
	}
	
	class ReloadSkuClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			new skuDetails().execute();								//loading data
		}
	}

	class DismissPurchaseListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
		}
	}
	
	/**
	 * Closes both the dialog it was built with and upgradeDialog, then reloads the listings.
	 */
	class UpgradeDialogClickListener implements DialogInterface.OnClickListener{
		private final android.app.AlertDialog dialog;
		@Override
		public void onClick(DialogInterface di, int which) {
			this.dialog.dismiss();
			
			alertDialog.dismiss();
			new skuDetails().execute();								//loading data
		}
		
		UpgradeDialogClickListener(android.app.AlertDialog dialog){this.dialog=dialog;}
	}
	
	/**
	 * Also stores the focused view id in focusedViewId, then does the same swap(2, 0) and sw=3 as
	 * GroupThreeFirstFocusListener.
	 */
	class FieldFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				focusedViewId=view.getId();
				swap(2, 0);
				sw=3;
			}
		}
	}
	
	class NoticeLoadSkuListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			new skuDetails().execute();								//loading data
		}
	}
	
	class NoticeDismissListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
		}
	}
	
	 
	
	//loads the listing details of every subscription not yet subscribed
	private class skuDetails extends AsyncTask<String, Void, String>{
		String error="";
		
		@Override
		protected void onPreExecute() {
			prg.setVisibility(View.VISIBLE);
			// Fresh lists on every run, so reloading never appends to the previous listing, and
			// selectedPosition -1 clears any earlier choice.
			purchase_items = new ArrayList<purchase_model>();
			purchase_adp = new purchase_adapter(MultipleConvertWorld.this, purchase_items);
			st = new ArrayList<Integer>();
			selectedPosition = -1;
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled(String s) {
			alertDialog.dismiss();
			super.onCancelled(s);
		}
		
		@Override
		protected String doInBackground(String... ss) {
			try {
				// st gets the index into subscriptionIds of each added item, in step with
				// purchase_items; with ids 0 and 2 unsubscribed, st is [0, 2] and list position 1
				// came from subscriptionIds[2].
				for(int i=0; i<Const.licenseKeyPkgs.length; i++){
					if(!obj.bp.isSubscribed(Const.licenseKeyPkgs[i])){
						SkuDetails details=obj.bp.getSubscriptionListingDetails(Const.licenseKeyPkgs[i]);
						String title=details.title;
						// Keeps the text before the first "(", so "Pro (World)" gives "Pro "; a
						// title without "(" makes substring throw and ends the loop.
						String name=title.substring(0, title.indexOf("("));
						String priceText=details.priceText;
						String description=details.description;
						st.add(i);
						purchase_items.add(new purchase_model(priceText, name, description, R.drawable.appicon));
					}
				}
			} catch (Exception e) {
				error=e.getMessage();
			}
			// The task's result is not used; onPostExecute reads the shared lists instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			// The dialog is shown even when every subscription is already held and the list is
			// empty.
			prg.setVisibility(View.GONE);
			obj.checkSub(MultipleConvertWorld.this, Const.LIST_BILLING);
			super.onPostExecute(s);
		}
		
		public skuDetails() {}
		
		/**
		 * Each of these listeners cancels this task with interruption, which leads to onCancelled
		 * instead of onPostExecute.
		 */
		class FirstCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class SecondCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class ThirdCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class FourthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class FifthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class SixthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class SeventhCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class EighthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class NinthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class TenthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class EleventhCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class TwelfthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class ThirteenthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class FourteenthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
	}
	
	//EXPORT
	class ExportTxtListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			try {
				checkSection();
				// Folder for text exports; the other two listeners differ only in the subfolder,
				// the extension and the failure message.
				String folder=obj.getAppFolder("/COORDINATE CONVERSION/WORLD/TXT").toString();
				Intent intent=new Intent(MultipleConvertWorld.this, savefile.class);
				// Example: getpath "/x/pts.csv" gives folder + "/pts.csv", and the last-dot cut
				// turns it into folder + "/pts.txt".
				String path=folder+"/"+new File(getpath).getName();
				String saveAs=path.substring(0, path.lastIndexOf("."))+".txt";
				// savefile receives a two-element array: the folder, then the full proposed file
				// path.
				intent.putExtra("saveAs", new String[]{folder, saveAs});
				// The chosen file returns to this activity under the request code
				// Const.INTENT_WHICH.
				startActivityForResult(intent, Const.INTENT_WHICH);
				// Plays the zoom animation between this screen and savefile.
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			} catch (Exception e) {
				showToast("unable to export data");
			}
		}
	}
	
	class ExportXlsListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			try {
				// checkSection runs before the path is built, and any exception from it or later
				// steps ends in the toast.
				checkSection();
				Intent intent=new Intent(MultipleConvertWorld.this, savefile.class);
				String folder=obj.getAppFolder("/COORDINATE CONVERSION/WORLD/XLS").toString();
				String path=folder+"/"+new File(getpath).getName();
				String saveAs=path.substring(0, path.lastIndexOf("."))+".xls";
				intent.putExtra("saveAs", new String[]{folder, saveAs});
				startActivityForResult(intent, Const.INTENT_WHICH);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			} catch (Exception e) {
				showToast("viewing error");
			}
		}
	}
	
	class ExportCsvListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			try {
				checkSection();
				Intent intent=new Intent(MultipleConvertWorld.this, savefile.class);
				// Only the folder name and the ".csv" suffix differ from the text export.
				String folder=obj.getAppFolder("/COORDINATE CONVERSION/WORLD/CSV").toString();
				String path=folder+"/"+new File(getpath).getName();
				String saveAs=path.substring(0, path.lastIndexOf("."))+".csv";
				intent.putExtra("saveAs", new String[]{folder, saveAs});
				startActivityForResult(intent, Const.INTENT_WHICH);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			} catch (Exception e) {
				showToast("viewing error");
			}
		}
	}
	
	//FOCUS - swaps the radio groups and remembers the active section in sw
	class GroupOneFirstFocusListener implements View.OnFocusChangeListener{
		/**
		 * Focus loss does nothing; only gaining focus updates sw.
		 */
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				// The first argument to swap is always one less than the value stored in sw here.
				swap(0, 0);
				sw=1;
			}
		}
	}
	
	class GroupOneSecondFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(0, 1);
				sw=1;
			}
		}
	}
	
	class GroupOneThirdFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(0, 2);
				sw=1;
			}
		}
	}
	
	/**
	 * Group two has listeners for positions 1 and 0 only.
	 */
	class GroupTwoSecondFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(1, 1);
				sw=2;
			}
		}
	}
	
	class GroupTwoFirstFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(1, 0);
				sw=2;
			}
		}
	}
	
	class GroupThreeFirstFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(2, 0);
				sw=3;
			}
		}
	}
	
	/**
	 * Same as GroupThreeFirstFocusListener except for position 1 in the swap call.
	 */
	class GroupThreeSecondFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(2, 1);
				sw=3;
			}
		}
	}

/*
 * Converts lists of latitude and longitude values between two text formats, loads coordinate
 * columns from .txt, .csv or .xls files into the UTM, WGS or NTM input groups, and writes edited
 * columns back out. Each long job runs in its own AsyncTask: onPreExecute disables input or shows
 * a dialog, doInBackground does the work and returns null on success or a message on failure, and
 * onPostExecute restores the screen and updates the fields. The tasks share activity state: decDeg
 * records which format the lat and lon fields hold, sw records the group last brought forward with
 * swap, and getpath holds the last file path used successfully.
 */

    /**
     * Converts every line of the lat and lon fields in the direction given by decToDms, one input
     * line to one output line. Results are built in latOutput and lonOutput and written back only
     * when doInBackground returns null. A non-empty toggleMarker flips decDeg and the dms label
     * after a run that returned null.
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

            // The flip needs a non-empty toggleMarker and a conversion that succeeded.
            if (s == null && !toggleMarker.isEmpty()) {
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
            String[] xColumn = {xyz[0]};
            String[] yColumn = {xyz[1]};
            String[] zColumn = {xyz[2]};
            String X, Y, Z;

            if (xyz[0].contains("\n")) {
                xColumn = xyz[0].split("\n");
            }
            if (xyz[1].contains("\n")) {
                yColumn = xyz[1].split("\n");
            }
            if (xyz[2].contains("\n")) {
                zColumn = xyz[2].split("\n");
            }

            // The row count is that of the longest column, and any cell a shorter column lacks
            // becomes a single space. With 3 x values, 2 y values and 1 z value, the third row is
            // "x3, , ".
            int len = xColumn.length;

            if (len < yColumn.length) {
                len = yColumn.length;
            }

            if (len < zColumn.length) {
                len = zColumn.length;
            }

            for (int i = 0; i < len; i++) {
                X = " ";
                Y = " ";
                Z = " ";
                if (i < xColumn.length) {
                    X = xColumn[i];
                }
                if (i < yColumn.length) {
                    Y = yColumn[i];
                }
                if (i < zColumn.length) {
                    Z = zColumn[i];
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
            // The result is null only when the writer reported a save; otherwise it is the saved
            // message, which onPostExecute shows without taking the success path.
            return "saved".equalsIgnoreCase(saved) ? null : String.valueOf(saved);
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


                zoneLines = new StringBuilder();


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
                        // eastingOut, northingOut and zoneLines.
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
            zoneLines.append(utm_zoneHem + "\n");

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
                            utmzone.setText(zoneLines.toString().trim());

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
                            utmzone.setText(zoneLines.toString().trim());

                            lat.setText(ntmEastingOut.toString().trim());
                            lon.setText(ntmNorthingOut.toString().trim());
                            //to keep same type of lat/lon
                            if (!decDeg) deg_dms("", true);

                        }

                    }

                }

            } catch (Exception e) {
                showToast("Transformation error");
                return;
            }
            // Reached only after the result fields are filled; the catch and the early returns
            // above skip it.
            showToast("Sucessfully transformed.");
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
            recentProgress = (ProgressBar) findViewById(R.id.p);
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
        private void loadDatumNo() {
            File file = new File(getFilesDir(), Const.datumNoWorld);
            String text = "";

            if (!file.exists()) {
                datumNo = Const.defaultDatumNo;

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
            recentProgress.setVisibility(View.GONE);
            if (result != null) {
                showToast("file reading error");
            } else {
                try {
                    if (recentValues[2].trim().split("\n").length < recentValues[3].trim().split("\n").length) {

                    }


                    loadDatumNo();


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
