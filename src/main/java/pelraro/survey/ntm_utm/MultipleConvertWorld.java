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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleConvertWorld extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Current coordinate file path, shared by checkSection, getRecent, non_exists and exists;
     * getRecent and checkSection overwrite it before it is read.
     */
    private String getpath;
    private String whichDatum="utm";
    private StringBuilder utm_zoneHem1;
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
    private TextView change,input,path_ntm,path_utm,path_wgs;
    private ProgressBar prg,prgDeg,p;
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

    private String theme="dark",utm_zoneHem="32N",ntmcode = "EPSG:26392";
    /**
     * Selects what action() runs after permission is granted: 0 calls checkSub, 1 calls save, 2
     * calls export.
     */
    private int post_permission=0;

    private object obj;
    /**
     * Each task field holds the task of that kind started most recently; starting a new one
     * replaces the reference without touching the old task.
     */
    private AsyncTask<String, Integer, String> compute;
    private AsyncTask<Void, Integer, String> deg_min;
    private AsyncTask<String, String, String> saving;
    private AsyncTask<String, String, String> recent;
    private AsyncTask<String, String, String> recentListFile;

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
            theme=obj.ReadFile(f);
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
            Const.internal = "recentWORLD.txt";
            datumNo = 326;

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
            fucussed();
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
            ((LinearLayout) export.findViewById(R.id.ltxt)).setOnClickListener(new ExportTxtClickListener());
            ((LinearLayout) export.findViewById(R.id.lexcel)).setOnClickListener(new ExcelExportClickListener());
            ((LinearLayout) export.findViewById(R.id.lcsv)).setOnClickListener(new CsvExportClickListener());
            alertDialog.show();
        }
        }catch (Exception ex){}
    }

    /**
     * Picks getpath for the panel in ut: the path shown in that panel's path view, or a default
     * .txt path from getPathNigeria when the view is empty. A ut outside 1 to 3 leaves getpath
     * unchanged.
     */
    private void checkSection() {
        if(ut==1) {
            if (path_utm.getText().toString().isEmpty()) {
                getpath = obj.getPathNigeria(Const.utm, ".txt");
            } else {
                getpath = path_utm.getText().toString();
            }
        }
         if(ut==2) {
            if (path_ntm.getText().toString().isEmpty()) {
                getpath = obj.getPathNigeria(Const.ntm, ".txt");
            } else {
                getpath = path_ntm.getText().toString();
            }
        }
         if(ut==3) {
            if (path_wgs.getText().toString().isEmpty()) {
                getpath = obj.getPathNigeria(Const.wgs, ".txt");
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
    private void fucussed() {

        utm_easting.setOnFocusChangeListener(new SwapFocusListener00());
        utm_northing.setOnFocusChangeListener(new SwapFocusListener01());
        utmzone.setOnFocusChangeListener(new SwapFocusListener02());
        lat.setOnFocusChangeListener(new LatFocusListener());
        lon.setOnFocusChangeListener(new LonFocusListener());
        ntm_easting.setOnFocusChangeListener(new NtmEastingFocusListener());
        ntm_northing.setOnFocusChangeListener(new NtmFocusListener());
    }

    class SwapFocusListener00 implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(0, 0);
                sw=1;
            }
        }
    }

    class SwapFocusListener01 implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                swap(0, 1);
                sw=1;
            }
        }
    }

    class SwapFocusListener02 implements View.OnFocusChangeListener {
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

    class NtmFocusListener implements View.OnFocusChangeListener {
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
        Class inten = null;
        try {
            inten = Class.forName("pelraro.survey.ntm_utm.datum_activity");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        Intent d = new Intent(this, inten);

        d.putExtra("datum intent", datumNo + "");
        startActivityForResult(d, 1);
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
                Const.INTENT_WHICH=12;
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
                Const.INTENT_WHICH=14;
                ut=2;
                showPopup(menu_save_wgs,2);
                break;

            case R.id.open_ntm:
                ut=3;
                showPopup(menu_open_ntm,1);
                break;

            case R.id.save_ntm:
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

    // Writes the sample coordinates to the current path and loads them into the builders.
    private void non_exists(StringBuilder utm_e, StringBuilder utm_n, StringBuilder utm_h, File f, String whichDatum) {
        // Each sample row is easting, northing, zone. Splitting on newlines and then on commas
        // fills the builders one value per line, so the first builder gets
        // "277745.786\n291156.897\n". The recent file is overwritten to hold only getpath, and
        // getpath is appended to recentList even if it is already there.
        String S = "277745.786,601745.786,32N" + "\n" + "291156.897,601173.889,32N";
        obj.WriteFile(new File(getpath), S);
        obj.WriteFile(f, getpath);

        obj.WriteFile(new File(getFilesDir(), Const.whichWORLD), whichDatum);
        recentList.add(getpath);
        String[] data = S.split("\n");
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
        File f2 = new File(getFilesDir(), Const.whichWORLD);
        if (f2.exists()) {
            whichDatum = obj.ReadFile(f2);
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

}
