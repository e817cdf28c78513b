/*
 * Converts columns of coordinates between UTM, a set of local datums handed over by the launching
 * intent, and WGS latitude/longitude. Each section shows eastings or longitudes one per line
 * beside a matching column of northings or latitudes. Focusing a field makes its section the
 * input, recorded in sw. ComputeTask then transforms every line pair into the other two sections
 * and counts points that fall outside the selected datum's WGS boundary. Each section's columns
 * can be opened from, saved to and exported as text, CSV or XLS, and the last used file is kept at
 * the top of a per-set recent list in the app's files directory. Storage permission, the shared
 * Const.subscribe flag and the stored datum index datumPos decide which actions run, and several
 * features stop after two lines when there is no subscription.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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

/**
 * The activity is its own click listener for the toolbar icons and its own popup-menu listener, so
 * onClick and onMenuItemClick dispatch on view and item ids. The many small inner classes below
 * are the listeners and tasks those handlers create.
 */
public class MultipleConvertCustom extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * sw is the input section for the next conversion: 1 is UTM, 2 is the custom datum and 3 is
     * WGS. The focus listeners and the file-loading tasks set it, and ComputeTask reads it to pick
     * its source columns. purchasePosition holds the tapped purchase row and is reset to -1 while
     * product listings load.
     */
    private int sw = 0, purchasePosition = 0;
    /**
     * True while the WGS fields hold plain decimal degrees, and false while each line holds
     * comma-separated degree,minute,second text. Conversion, saving and the D.M.S toggle all
     * branch on it, so it must be changed together with the fields' content.
     */
    private boolean decDeg=true;
    /**
     * post_permission names the action to resume once storage permission is granted: 0 is the
     * subscription check, 1 is save and 2 is export. ut is the section whose open or save icon was
     * tapped last (1 UTM, 2 datum, 3 WGS). The two border fields hold drawable ids chosen by
     * theme. datumPos indexes every per-datum array.
     */
    private int post_permission = 0, ut = 1, input_border_color, output_border_color, datumPos = 0;
    /**
     * theme is "dark" or the text read from Theme.txt. getpath is a working file path shared by
     * the open, save, export and recent routines, and each of them overwrites it before use.
     */
    private String theme,getpath;
    private TextView change, ntm, utm, dms, wgs_desc, path_utm, path_ntm, path_wgs;
    private TextView title;

    private EditText lat, lon;

    private EditText utm_easting, utm_northing, ntm_easting, ntm_northing;

    private TextView utm_desc, ntm_desc, input, output, output1;

    /**
     * One styled description per datum, built by datumSet and shown both under the datum heading
     * and in the datum picker rows.
     */
    private SpannableStringBuilder[] ntmDesc;
    /**
     * Source and target codes handed to the transformation library. getDatumCode replaces both
     * from the selected datum before every conversion, so these starting values only matter until
     * the first run.
     */
    private String utm_zone = "EPSG:32632", datum = "EPSG:26392";
    private TextView ntmTitle;
    /**
     * Parallel arrays indexed by datumPos, with one slot per datum entry of the intent list. The
     * constructor gives three-entry defaults, and initialiseWidget reallocates them all to the
     * entry count, so their lengths must stay equal.
     */
    private String[] utmCode, ntmName, datumOrigin, ellipsoid, dat_prg, utmName, utmDesc;
    private ScrollView sv;

    /**
     * recentList holds recent file paths, newest first. custom is the intent's "conversion" list:
     * the first four items describe the datum set and every later item describes one datum.
     */
    private ArrayList<String> recentList, custom;
    private StringBuilder sb;
    /**
     * Maps each row of the purchase list to its index in Const.ST. The index can't be the row
     * number because products already subscribed to get no row.
     */
    ArrayList<Integer> st = new ArrayList<>();
    private ArrayList<purchase_model> w_book;
    private purchase_adapter prg_adapter;
    /**
     * Whether the datum carries a WGS boundary. It is one flag for the whole set and is
     * overwritten as each datum entry is parsed, so ComputeTask reads the value left by the last
     * non-blank entry.
     */
    private boolean projB;
    private AlertDialog alertDialog, dlg;

    private ImageView menu_convert, menu_open_utm, menu_open_wgs, menu_open_ntm, menu_save_utm, menu_save_wgs, menu_save_ntm, menu_more, menu_rate;

    private ProgressBar p;
    private ProgressBar prg, prgDeg;

    /**
     * For each datum, an index into the datumDetails string array, whose third field holds that
     * datum's code.
     */
    private Integer[] ntmCode = {131, 132,133};
    /**
     * Tasks are kept in fields so onDestroy can cancel a conversion or a degree switch still
     * running.
     */
    private AsyncTask<String, Integer, String> compute;
    private AsyncTask<Void, Integer, String> deg_min;
    private AsyncTask<String, String, String> recent, recentListFile, saving;
    private datum_adapter datum_adapter_2;


    /**
     * Created in setThemes and again in permission(). File reading and writing, default paths,
     * subscription checks, rating and premium dialogs all go through it.
     */
    private object obj=null;
    /**
     * Defaults for three datums. initialiseWidget replaces every array when the intent brings a
     * datum list.
     */
    public MultipleConvertCustom() {
        utmCode = new String[]{"31N","32N","33N"};
        ellipsoid = new String[]{"clark 1880","clark 1880","clark 1880"};
        datumOrigin = new String[]{"minna","minna","minna"};
        dat_prg = new String[]{"6.30°E,10.30°E,4°N,14°N"};
    }


    /**
     * setThemes calls super.onCreate itself, so it has to run before anything else touches the
     * window. Any failure in theme, window or permission setup ends in one toast. The widgets are
     * bound later by initialiseWidget, which runs from onActivityResult when result code 21
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        try {
            setThemes(savedInstanceState);
            // Keeps the soft keyboard closed when the screen opens, although the UTM easting field
            // takes focus later.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            permission();
        }
        catch (Exception e){
            showToast("initialisation error");
        }
    }



    /**
     * The theme is applied before super.onCreate and setContentView so the inflated layout picks
     * it up; reversing the order would inflate with the manifest theme. Any text other than "dark"
     * in Theme.txt selects the light layout and borders.
     */
    private void setThemes(Bundle savedInstanceState) {
        theme = "dark";
        obj = new object(this);
        // This local File shadows the String field of the same name, which is why the field is
        // written as this.theme below.
        File theme = new File(getFilesDir(), "Theme.txt");
        if (theme.exists()) {
            this.theme = obj.ReadFile(theme);
        }
        if (this.theme.equals("dark")) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main2);
            output_border_color = R.drawable.output_border_line;
            input_border_color = R.drawable.input_border_line;
        } else {
            setTheme(R.style.AppTheme1);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main2_light);
            output_border_color = R.drawable.output_border_line_light;
            input_border_color = R.drawable.input_border_line_light;
        }
    }
    /**
     * Returns true when write storage permission is already held. Otherwise it requests that
     * permission with request code 1 and returns false, so the caller stops;
     * onRequestPermissionsResult later resumes the pending step through action().
     */
    private boolean checkAndRequestPermissions() {
        int permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionRead != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }
    /**
     * Handles only request code 1. A grant resumes the step named by post_permission. A refusal
     * shows a rationale dialog, or just a toast when the system will no longer ask.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The map starts with the permission marked granted, and the real results then
                // overwrite it. The check below therefore reads the returned answer whenever the
                // permission appears in the result.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty result array, as when the request is interrupted, leaves everything as
                // it was.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        action();
                    } else {
                        // In the rationale dialog, OK retries the pending action and Cancel
                        // finishes the activity; see PermissionRationaleListener.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            showDialogOK("External storage permission required for this app.", new PermissionRationaleListener());
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Resumes whichever step set post_permission before requesting permission. Values other than
     * 0, 1 and 2 do nothing.
     */
    private void action() {
        switch (post_permission) {
            case 0:
                obj.checkSub(this, "check_sub");
                break;
            case 1:
                save();
                break;
            case 2:
                export();
                break;
        }
    }
    /**
     * Both buttons share one listener, which tells them apart by the button constant it receives.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }
    /**
     * Binds every view and parses the intent's datum list into the per-datum arrays. It then
     * restores datumPos, shows the selected datum, wires the focus listeners and starts RecentTask
     * to refill the fields from the last file. Any exception shows its message as a toast, leaving
     * the later steps undone.
     */
    private void initialiseWidget() {
        try {
            recentList = new ArrayList<>();
            utm = ((TextView) findViewById(R.id.utm));
            title = ((TextView) findViewById(R.id.title));
            utm_desc = ((TextView) findViewById(R.id.utm_desc));
            utm_easting = ((EditText) findViewById(R.id.utm_easting));
            utm_northing = ((EditText) findViewById(R.id.utm_northing));
            lat = ((EditText) findViewById(R.id.lat));
            lon = ((EditText) findViewById(R.id.lon));
            wgs_desc = ((TextView) findViewById(R.id.projectBound));
            prg = ((ProgressBar) findViewById(R.id.prg));
            prgDeg = ((ProgressBar) findViewById(R.id.prgDeg));
            path_utm = ((TextView) findViewById(R.id.path_utm));
            path_ntm = ((TextView) findViewById(R.id.path_ntm));
            path_wgs = ((TextView) findViewById(R.id.path_wgs));
            ntm = ((TextView) findViewById(R.id.ntm));
            ntm_desc = ((TextView) findViewById(R.id.ntm_desc));
            ntm_easting = ((EditText) findViewById(R.id.ntm_easting));
            ntm_northing = ((EditText) findViewById(R.id.ntm_northing));
            input = ((TextView) findViewById(R.id.input));
            output = ((TextView) findViewById(R.id.output));
            output1 = ((TextView) findViewById(R.id.output1));
            // UTM is the input section when the screen opens.
            swap(0, 0);
            sw = 1;
            change = ((TextView) findViewById(R.id.change));
            change.setOnClickListener(this);
            menu_convert = ((ImageView) findViewById(R.id.transform));
            menu_convert.setOnClickListener(this);
            menu_rate = ((ImageView) findViewById(R.id.rate));
            menu_rate.setOnClickListener(this);
            menu_more = ((ImageView) findViewById(R.id.more));
            menu_more.setOnClickListener(this);
            menu_open_utm = ((ImageView) findViewById(R.id.open_utm));
            menu_open_utm.setOnClickListener(this);
            menu_open_ntm = ((ImageView) findViewById(R.id.open_ntm));
            menu_open_ntm.setOnClickListener(this);
            menu_open_wgs = ((ImageView) findViewById(R.id.open_wgs));
            menu_open_wgs.setOnClickListener(this);
            menu_save_utm = ((ImageView) findViewById(R.id.save_utm));
            menu_save_utm.setOnClickListener(this);
            menu_save_ntm = ((ImageView) findViewById(R.id.save_ntm));
            menu_save_ntm.setOnClickListener(this);
            menu_save_wgs = ((ImageView) findViewById(R.id.save_wgs));
            menu_save_wgs.setOnClickListener(this);
            dms = ((TextView) findViewById(R.id.deg_min_sec));
            dms.setOnClickListener(this);
            sv = ((ScrollView) findViewById(R.id.sv));

            de.hdodenhof.circleimageview.CircleImageView go = ((de.hdodenhof.circleimageview.CircleImageView) findViewById(R.id.ntmicon));
            ntmTitle = ((TextView) findViewById(R.id.scope_abbrev));
            TextView ntm_brac = ((TextView) findViewById(R.id.scope_brac));

            File datum_file = new File(getFilesDir(), "datumCustom.txt");
            if (datum_file.exists()) {
                // The stored datum index is read here and read again by datumFile(true) further
                // down, which skips an empty file.
                datumPos = new Integer(obj.ReadFile(datum_file));
            }


            // When the intent has no such list, the constructor's defaults stay in place and no
            // datum is shown.
            custom = getIntent().getStringArrayListExtra("conversion");
            if (custom != null) {
                String path = custom.get(0).trim();
                if (!path.trim().isEmpty()) {
                    path = Uri.fromFile(new File(path)).toString();
                    // Glide loads the set's icon from its file path with both caches off, so a
                    // replaced image at the same path is shown fresh.
                    Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(go);
                } else {
                    go.setImageResource(R.drawable.appicon);
                }
                title.setText(custom.get(1));
                // Each datum set gets its own recent-file name built from its title. getRecent and
                // saveToRecent both read Const.internal.
                Const.internal = "recentCUSTOM" + title.getText().toString() + ".txt";
                ntm_brac.setText("(" + custom.get(2) + ")");
                ntmTitle.setText(custom.get(3));

                // size counts every entry after the four header items, blank ones included. A
                // blank entry's slots stay null, and the datum picker skips them.
                int size = custom.size() - 4;
                utmCode = new String[size];
                ntmCode = new Integer[size];
                utmName = new String[size];
                ntmName = new String[size];
                datumOrigin = new String[size];
                utmDesc = new String[size];
                ellipsoid = new String[size];
                dat_prg = new String[size];
                ntmDesc = new SpannableStringBuilder[size];

                // every entry after the first four describes one datum as delimited fields
                for (int y = 4; y < custom.size(); y++) {
                    String list = custom.get(y);
                    if (!list.trim().isEmpty()) {
                        int listPos = y - 4;
                        // The fields come in this order: code index, name, origin, ellipsoid, UTM
                        // name, UTM code, UTM description, boundary flag and boundary text. An
                        // entry with fewer than nine fields throws and ends setup through the
                        // catch below.
                        String[] listExpand = list.split("VLONNDEMDATUMDIVEMSVLONN");

                        // A non-numeric code index throws NumberFormatException, which the outer
                        // catch turns into a toast.
                        ntmCode[listPos] = new Integer(listExpand[0].trim());
                        ntmName[listPos] = listExpand[1];
                        datumOrigin[listPos] = listExpand[2];
                        ellipsoid[listPos] = listExpand[3];
                        utmName[listPos] = listExpand[4];
                        utmCode[listPos] = listExpand[5];
                        utmDesc[listPos] = listExpand[6];
                        // The Boolean constructor yields true only for "true" in any letter case,
                        // and false for any other text.
                        projB = new Boolean(listExpand[7].trim());
                        dat_prg[listPos] = listExpand[8];

                        // datumSet reads projB as it was just set, so each stored description
                        // follows its own entry's flag.
                        ntmDesc[listPos] = datumSet(listPos);
                    }
                }


                // The stored index is shared by all sets; one past this set's datums falls back to
                // the first.
                datumFile(true);
                if (datumPos >= size) datumPos = 0;
                ntm.setText(ntmName[datumPos]);
                utm.setText(utmName[datumPos]);
                utm_desc.setText(utmDesc[datumPos]);
                ntm_desc.setText(ntmDesc[datumPos]);

            }

            // After this, whichever field gains focus decides the input section.
            setFocusListeners();
            recent("read");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * With read true, loads datumPos from datumCustom.txt when the file exists and is not empty.
     * With read false, writes the current datumPos as decimal text. The row click listeners and
     * SaveFileTask persist the index through here.
     */
    private void datumFile(boolean read) {
        File datum_file = new File(getFilesDir(), "datumCustom.txt");
        if (read) {
            if (datum_file.exists()) {
                String datP = obj.ReadFile(datum_file);
                if (!datP.isEmpty()) {
                    datumPos = new Integer(datP);
                }
            }
        } else {
            obj.WriteFile(datum_file, datumPos + "");
        }
    }
    /**
     * Sets post_permission to 2 first, so a grant given in the permission dialog reopens this
     * export choice. The dialog offers text, XLS and CSV, and each listener opens a save-as screen
     * for that format. Exceptions are swallowed.
     */
    private void export() {
        try {
            post_permission = 2;
            if (checkAndRequestPermissions()) {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCancelable(true);
                View inflated = getLayoutInflater().inflate(R.layout.export, null);
                alertDialog.setView(inflated);
                LinearLayout text = ((LinearLayout) inflated.findViewById(R.id.ltxt));
                text.setOnClickListener(new ExportTxtListener());
                LinearLayout excel = ((LinearLayout) inflated.findViewById(R.id.lexcel));
                excel.setOnClickListener(new ExportXlsListener());
                LinearLayout csv = ((LinearLayout) inflated.findViewById(R.id.lcsv));
                csv.setOnClickListener(new ExportCsvListener());
                alertDialog.show();
            }
        } catch (Exception e2) {
        }
    }
    /**
     * Sets getpath to the path shown for section ut, or to a default .txt path from
     * obj.getPathNigeria when that field is empty. A ut outside 1 to 3 leaves getpath unchanged.
     */
    private void checkSection() {
        if (ut == 1) {
            if (path_utm.getText().toString().isEmpty()) {
                getpath = obj.getPathNigeria(Const.utm, ".txt");
            } else {
                getpath = path_utm.getText().toString();
            }
        }
        if (ut == 2) {
            if (path_ntm.getText().toString().isEmpty()) {
                getpath = obj.getPathNigeria(Const.ntm, ".txt");
            } else {
                getpath = path_ntm.getText().toString();
            }
        }
        if (ut == 3) {
            if (path_wgs.getText().toString().isEmpty()) {
                getpath = obj.getPathNigeria(Const.wgs, ".txt");
            } else {
                getpath = path_wgs.getText().toString();
            }
        }
    }
    /**
     * Each listener calls swap and sets sw, so the field focused last fixes both the highlighted
     * input section and the direction of the next conversion.
     */
    private void setFocusListeners() {
        utm_easting.setOnFocusChangeListener(new UtmEastingFocusListener());
        utm_northing.setOnFocusChangeListener(new UtmNorthingFocusListener());

        ntm_easting.setOnFocusChangeListener(new NtmEastingFocusListener());
        ntm_northing.setOnFocusChangeListener(new NtmNorthingFocusListener());

        lat.setOnFocusChangeListener(new LatFocusListener());
        lon.setOnFocusChangeListener(new LonFocusListener());
    }

    /**
     * The open and save icons set Const.INTENT_WHICH and ut before showing their popup. The menu
     * handlers, open() and save() read them to know which section is meant, and onActivityResult
     * receives Const.INTENT_WHICH back as the request code.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_utm: {
                Const.INTENT_WHICH = Const.INTENT_UTM;
                ut = 1;
                showPopup(menu_open_utm, 1);
                break;
            }
            case R.id.save_utm: {
                Const.INTENT_WHICH = Const.INTENT_UTM;
                ut = 1;
                showPopup(menu_save_utm, 2);
                break;
            }
            case R.id.open_ntm: {
                Const.INTENT_WHICH = Const.INTENT_NTM;
                ut = 2;
                showPopup(menu_open_ntm, 1);
                break;
            }
            case R.id.save_ntm: {
                Const.INTENT_WHICH = Const.INTENT_NTM;
                ut = 2;
                showPopup(menu_save_ntm, 2);
                break;
            }
            case R.id.open_wgs: {
                Const.INTENT_WHICH = Const.INTENT_WGS;
                ut = 3;
                showPopup(menu_open_wgs, 1);
                break;
            }
            case R.id.save_wgs: {
                Const.INTENT_WHICH = Const.INTENT_WGS;
                ut = 3;
                showPopup(menu_save_wgs, 2);
                break;
            }
            case R.id.change: {
                datum();
                break;
            }
            case R.id.deg_min_sec: {
                // A column is counted only when it contains a newline, so a single line counts as
                // 0. With one or two lines in each field, the premium check below lets the switch
                // through.
                int fetchFromLat = 0;
                int fetchFromLon = 0;

                String latText = lon.getText().toString();
                String lonText = lat.getText().toString();

                if (latText.contains("\n")) {
                    fetchFromLat = latText.split("\n").length;
                }
                if (lonText.contains("\n")) {
                    fetchFromLon = lonText.split("\n").length;
                }

                int maxSearch = fetchFromLat < fetchFromLon ? fetchFromLon : fetchFromLat;
                // For example, three latitude lines give maxSearch 3, so without a subscription
                // the premium dialog appears instead of the switch.
                if (Const.subscribe || maxSearch <=2) {
                    // decDeg is passed as the direction: decimal fields are turned into D:M:S and
                    // D:M:S fields back into decimals. The non-empty "change" tells DecDmsTask to
                    // flip the mode once it succeeds.
                    deg_dms("change", decDeg);
                }else{
                    sub_dialog("Oops!! Conversion from D:M:S to decimal degree and vice versa with more than two coordinate lines is for premium package.");
                }
                break;
            }
            case R.id.transform: {
                compute();
                break;
            }
            case R.id.rate: {
                obj.rateApp(this, getPackageName());
                break;
            }
            case R.id.more: {
                showPopup(menu_more, 0);
                break;
            }
        }
    }

    /**
     * From API 11 on, the thread-pool executor lets the read run beside other tasks instead of
     * waiting in AsyncTask's default serial queue; the same pattern recurs in the other launchers.
     */
    private void readRecentFile(String fileToread, String which) {
        recentListFile = new ReadFileTask(fileToread, which);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recentListFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            recentListFile.execute();
        }
    }
    /**
     * text carries the easting column and the northing column joined by the separator that
     * SaveFileTask.joinCord splits on. A failure to start the task shows a toast.
     */
    private void saving(String path, String which, String format, String text) {
        try {
            saving = new SaveFileTask(text, path, which, format);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                saving.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                saving.execute();
            }
        } catch (Exception e) {
            showToast("unexpected error in saving");
        }
    }
    // moves the path to the top of the recent list (max 200) and remembers which section it belongs to
    private void saveToRecent(String path, String which ) {
        // A path already in the list is removed first, so it appears only once after being moved
        // to the front.
        for (int y = 0; y < recentList.size(); y++) {
            if (recentList.get(y).equals(path)) {
                recentList.remove(recentList.get(y));
                break;
            }
        }
        recentList.add(0, path);

        // The list grows by at most one per call, so dropping the last item keeps it at 200
        // entries once it has reached that size.
        if (recentList.size() > 200) {
            recentList.remove(recentList.size() - 1);
        }

        sb = new StringBuilder();
        for (String s : recentList) {
            sb.append(s + "\n");
        }
        // The section name is stored per set so that RecentTask puts the reopened file back into
        // the same section.
        obj.WriteFile(new File(getFilesDir(), Const.whichCustom+title.getText().toString().trim()+".txt"), which);
        obj.WriteFile(new File(getFilesDir(), Const.internal), sb.toString().trim());
    }
    /**
     * The task reads the WGS fields itself; decimal selects decimal-to-D:M:S, and a non-empty
     * change lets it flip decDeg on success.
     */
    private void deg_dms(String change, boolean decimal) {
        deg_min = new DecDmsTask(decimal, change);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            deg_min.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            deg_min.execute();
        }
    }
    /**
     * Starts RecentTask, which waits a second and then fills the section last used with the
     * columns of the most recent file.
     */
    private void recent(String which) {
        try {
            recent = new RecentTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                recent.execute();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Returns {section name, file path, easting column, northing column}, each column
     * newline-joined. The default path is this set's UTM text file. When the recent file exists,
     * its first entry wins; an empty recent list gets the default path added and written.
     */
    private String[] getRecent(){
        String header = "utm";
        File internalRecent = new File(getFilesDir(), Const.internal);
        StringBuilder sb = new StringBuilder(), sb1 = new StringBuilder();
        getpath = obj.getPathCustomized("utm", ".txt", title.getText().toString());

        if (internalRecent.exists()) {
            recentList = obj.recentTextList(internalRecent);
            if(recentList.size() == 0){
                recentList.add(getpath);
                obj.WriteFile(internalRecent, getpath);
            }else{
                getpath = recentList.get(0);
            }
        }


        // Without a subscription the sample points are shown even when the recent file exists;
        // that file is then left as it is.
        if(new File(getpath).exists()){
            if(Const.subscribe){
                header = exists(sb, sb1, header);
            }else{
                non_exists(sb, sb1, internalRecent, header);
            }
        }else{
            non_exists(sb, sb1, internalRecent, header);
        }

        // Both columns are trimmed here, so RecentTask receives no trailing newline.
        return new String[]{header, getpath, sb.toString().trim(), sb1.toString().trim()};
    }
    /**
     * Gives two sample UTM points. When no file is at getpath, it writes them there and resets the
     * recent record to that file under the "utm" section; an existing file and record stay.
     */
    private void non_exists(StringBuilder sb, StringBuilder sb1, File internalRecent, String header){
        String testUTM = "277745.786,601745.786" + "\n" + "291156.897,601173.889";
        if (!new File(getpath).exists()) {
            obj.WriteFile(new File(getpath), testUTM);
            obj.WriteFile(internalRecent, getpath);
            obj.WriteFile(new File(getFilesDir(), Const.whichCustom+ title.getText().toString().trim()+".txt"), header);
        }
        // recentList may now hold the same path twice.
        recentList.add(getpath);

        // Worked through the sample: line "277745.786,601745.786" puts 277745.786 into the easting
        // column and 601745.786 into the northing column.
        String[] utm = testUTM.split("\n");
        for (int y=0; y<utm.length;y++){
            String[] utm_col = utm[y].split(",");
            sb.append(utm_col[0]+"\n");
            sb1.append(utm_col[1]+"\n");
        }
    }
    /**
     * Reads the two columns of the file at getpath with obj.read for .txt and .csv, or with excel
     * for .xls; any other extension leaves both builders empty. The section comes from this set's
     * whichCustom file, falling back to the header passed in.
     */
    private String exists(StringBuilder sb, StringBuilder sb1, String header){
        String headEx = header;
        String[] utm;
        if (getpath.endsWith(".txt")||getpath.endsWith(".csv")) {
            utm = obj.read(new File(getpath));
            sb.append(utm[0]);
            sb1.append(utm[1]);
        }
        if (getpath.endsWith(".xls")) {
            utm = new excel().read(new File(getpath));
            sb.append(utm[0]);
            sb1.append(utm[1]);
        }
        if(new File(getFilesDir(), Const.whichCustom+ title.getText().toString().trim()+".txt").exists()){
            headEx = obj.ReadFile(new File(getFilesDir(), Const.whichCustom+ title.getText().toString().trim()+".txt"));
        }
        return headEx;
    }
    /**
     * If the task can't be started, onPostExecute never runs, so the convert icon is re-enabled
     * here.
     */
    private void compute() {
        try {
            compute = new ComputeTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                compute.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                compute.execute();
            }
        } catch (Exception e) {
            menu_convert.setEnabled(true);
            menu_convert.setAlpha(255);
            showToast("conversion error");
        }
    }


    /**
     * Takes the datum code as the third "bc-ul-bc" field of the datumDetails entry at
     * ntmCode[datumPos]. It then maps the UTM code to an index into Const.UTMCodeWORLD: "32N"
     * strips to 32 and gives index 31, while "32S" gives 31 + 60 = 91. A code without a numeric
     * part before its last letter throws, and ComputeTask reports the message.
     */
    private void getDatumCode() {
        datum = getResources().getStringArray(R.array.datumDetails)[ntmCode[datumPos]].split("bc-ul-bc")[2];
        String utmCodeS = utmCode[datumPos].trim();
        String southNorth = utmCodeS.substring(utmCodeS.length()-1);
        String stripUTM = utmCodeS.substring(0, utmCodeS.length()-1);
        int zoneCode = new Integer(stripUTM) - 1;
        // southern hemisphere zones follow the 60 northern ones
        if(southNorth.equals("S")){
            zoneCode = zoneCode+60;
        }
        utm_zone = Const.UTMCodeWORLD[zoneCode];
    }
    /**
     * Text without a comma is returned unchanged, since it is taken as already decimal. Two comma
     * parts are read as degrees and minutes, and three as degrees, minutes and seconds; any other
     * count leaves all three at 0. For example, "7,30,36" gives 7 + 30/60 + 36/3600 = 7.51,
     * formatted as "7.51000000".
     */
    private String DMS_DEC_CONVERT(String input) {
        String result = input;
        if (input.contains(",")) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00000000");
            double deg = 0, min = 0, sec = 0;

            String[] expand = input.split(",");
            if (expand.length == 2) {
                deg = new Double(expand[0].trim());
                if (!expand[1].trim().isEmpty()) {
                    min = new Double(expand[1].trim());
                }

            }
            if (expand.length == 3) {
                deg = new Double(expand[0].trim());
                if (!expand[1].trim().isEmpty()) {
                    min = new Double(expand[1].trim());
                }
                if (!expand[2].trim().isEmpty()) {
                    sec = new Double(expand[2].trim());
                }
            }

            // Minutes of 60 or more, or seconds of 60 or more, give null instead of a value.
            if (min < 60 && !(sec >= 60)) {
                // A minus sign on the degrees holds for the whole angle: "-7,30,0" is -7.5.
                double dec = Math.abs(deg) + Math.abs(min) / 60 + Math.abs(sec) / 3600;
                if (input.trim().startsWith("-")) {
                    dec = -dec;
                }
                result = decimalFormat.format(dec);
            } else {
                result = null;
            }
        }
        return result;
    }
    /**
     * Returns degree, minute and second strings. Degrees and minutes are cut toward zero by
     * RoundingMode.DOWN, and seconds keep three decimals. For example, 7.51 gives "007"; then
     * (7.51 - 7) × 60 = 30.6 gives "30"; then (30.6 - 30) × 60 ≈ 36 gives "36.000". Non-numeric
     * input throws NumberFormatException.
     */
    private String[] DEC_DMS_CONVERT(String input) {
        String[] page1 = new String[3];
        DecimalFormat decimalFormat = new DecimalFormat("000");
        double value = new Double(input);
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        page1[0] = decimalFormat.format(value);

        decimalFormat = new DecimalFormat("00");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        page1[1] = decimalFormat.format(((value - new Double(page1[0])) * 60));

        decimalFormat = new DecimalFormat("00.000");
        page1[2] = decimalFormat.format(((((value - new Double(page1[0])) * 60) - new Double(page1[1])) * 60));

        return page1;
    }




    /**
     * which picks the menu: 0 is the general menu behind the "more" icon, 1 the open menu and 2
     * the save menu.
     */
    private void showPopup(View v, int which) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();

        if(which == 0) {
            inflater.inflate(R.menu.menu, popup.getMenu());
        }

        if(which == 1) {
            inflater.inflate(R.menu.open, popup.getMenu());
        }

        if(which == 2) {
            inflater.inflate(R.menu.save, popup.getMenu());
        }
        popup.show();
    }
    /**
     * Items act on the section chosen by the icon that opened the popup, through ut and
     * Const.INTENT_WHICH.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_file: {
                open();
                return true;
            }
            case R.id.save_as: {
                export();
                return true;
            }
            // The recent-files screen is started with request code 12, 13 or 14 for UTM, datum or
            // WGS. Its answer comes back with result code Const.INTENT_RECENT, and the request
            // code is then compared with the section constants.
            case R.id.recent_file: {
                int whichIntent = 12;
                if(ut == 1){
                    getpath = path_utm.getText().toString();
                    whichIntent = 12;
                }
                if(ut == 2){
                    getpath = path_ntm.getText().toString();
                    whichIntent = 13;
                }
                if(ut == 3){
                    getpath = path_wgs.getText().toString();
                    whichIntent = 14;
                }
                startActivityForResult(new Intent(this, recent.class), whichIntent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                return true;
            }
            case R.id.save:{
                save();
                return true;
            }
            case R.id.status:{
                obj.checkSub(this, "SUB");
                return true;
            }
            case R.id.help:{
                Intent i = new Intent(this, help.class);
                // The help screen receives "C" under "Help".
                i.putExtra("Help", "C");
                startActivity(i);
                return true;
            }
        }
        return false;
    }
    /**
     * Opens the file picker for section ut, starting at the path shown in that section. When that
     * field is empty it starts at the set's default file for the section, and a ut outside 1 to 3
     * keeps the external storage root. The picker receives {set folder, set folder, start path}
     * and request code Const.INTENT_WHICH, so its result reaches the right section.
     */
    private void open() {
        String st = Environment.getExternalStorageDirectory().getAbsolutePath();

        if(ut == 1) {
            st = path_utm.getText().toString();
            if(st.isEmpty()){
                getpath = obj.getPathCustomized("utm", ".txt", title.getText().toString());
                st = getpath;
            }
        }
        if(ut == 2) {
            st = path_ntm.getText().toString();
            if(st.isEmpty()){
                getpath = obj.getPathCustomized("ntm", ".txt", title.getText().toString());
                st = getpath;
            }
        }
        if(ut == 3) {
            st = path_wgs.getText().toString();
            if(st.isEmpty()){
                getpath = obj.getPathCustomized("wgs", ".txt", title.getText().toString());
                st = getpath;
            }
        }
        String folder = obj.getAppFolder("/COORDINATE CONVERSION/CUSTOM/" + title.getText().toString()).toString();
        startActivityForResult(new Intent(this, pickFile.class)
                        .putExtra("pick", new String[]{folder, folder, st}),
                Const.INTENT_WHICH);
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
    /**
     * Sets post_permission to 1 first, so a grant given later repeats the save. Without a
     * subscription only the premium dialog appears. Otherwise the columns of the section named by
     * Const.INTENT_WHICH are saved to that section's path, and an empty path field is filled with
     * the set's default .txt file.
     */
    private void save() {
        post_permission = 1;
        if (checkAndRequestPermissions()) {
            if (!Const.subscribe) {
                sub_dialog("Oops!! Saving coordinates is for premium package.");
            } else {
                String E, N;

                if (Const.INTENT_WHICH == Const.INTENT_UTM) {
                    getpath = path_utm.getText().toString();
                    if (getpath.trim().isEmpty()) {
                        getpath = obj.getPathCustomized("utm", ".txt", title.getText().toString());
                        path_utm.setText(getpath);
                    }
                    String ext = ".txt";
                    // The format follows the path's extension: for example, ".../utm.csv" gives
                    // ext ".csv" and format "csv", and any other ending keeps "txt".
                    ext = getpath.endsWith(".xls") ? ".xls" : ext;
                    ext = getpath.endsWith(".csv") ? ".csv" : ext;

                    E = utm_easting.getText().toString();
                    N = utm_northing.getText().toString();
                    // A blank column becomes a single space, because String.split drops trailing
                    // empty strings. Without the space, "123<sep>" would split into one part, and
                    // joinCord reads a second part.
                    E = E.trim().isEmpty() ? " " : E;
                    N = N.trim().isEmpty() ? " " : N;
                    // ext.substring(1) drops the dot, giving the format names SaveFileTask
                    // compares with.
                    saving(getpath, "utm", ext.substring(1), E + "VLONNDEMUPDATEDEMSVLONN" + N);
                }
                if (Const.INTENT_WHICH == Const.INTENT_NTM) {
                    getpath = path_ntm.getText().toString();
                    if (getpath.trim().isEmpty()) {
                        getpath = obj.getPathCustomized("ntm", ".txt", title.getText().toString());
                        path_ntm.setText(getpath);
                    }
                    String ext = ".txt";
                    ext = getpath.endsWith(".xls") ? ".xls" : ext;
                    ext = getpath.endsWith(".csv") ? ".csv" : ext;

                    E = ntm_easting.getText().toString();
                    N = ntm_northing.getText().toString();
                    E = E.trim().isEmpty() ? " " : E;
                    N = N.trim().isEmpty() ? " " : N;

                    saving(getpath, "ntm", ext.substring(1), E + "VLONNDEMUPDATEDEMSVLONN" + N);
                }
                if (Const.INTENT_WHICH == Const.INTENT_WGS) {
                    getpath = path_wgs.getText().toString();
                    if (getpath.trim().isEmpty()) {
                        getpath = obj.getPathCustomized("wgs", ".txt", title.getText().toString());
                        path_wgs.setText(getpath);
                    }
                    // For WGS, one save runs per matching extension, so a path ending in none of
                    // .xls, .csv or .txt saves nothing.
                    if (getpath.endsWith(".xls")){
                        saving(getpath, "wgs", "xls", lon.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + lat.getText().toString());
                    }

                    if (getpath.endsWith(".csv")){
                        saving(getpath, "wgs", "csv", lon.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + lat.getText().toString());
                    }
                    if (getpath.endsWith(".txt")) {
                        E = lon.getText().toString();
                        N = lat.getText().toString();
                        E = E.trim().isEmpty() ? " " : E;
                        N = N.trim().isEmpty() ? " " : N;

                        saving(getpath, "wgs", "txt", E + "VLONNDEMUPDATEDEMSVLONN" + N);
                    }
                }
            }
        }
    }


    /**
     * Parses E and N as doubles and hands them to datum_transformation with the source and target
     * codes. Non-numeric text throws NumberFormatException, which the calling task catches and
     * reports. The caller reads the first two entries of the result as the output pair.
     */
    private String[] transform(boolean i, String E, String N, String From, String To) {
        return new datum_transformation().start(i, new Double(E), new Double(N), From, To);
    }
    /**
     * The span covers [min, max) and is exclusive at both ends, so text appended right after a
     * bold label stays plain.
     */
    private SpannableString style(String text, StyleSpan style, int min, int max) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(style, min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }



    /**
     * Lists only the datums with a non-blank name. A tapped row stores its datum's index as
     * datumPos.
     */
    private void datum() {
        try {
            dlg = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = getLayoutInflater();
            View inflated = inflater.inflate(R.layout.ntm_datum_layout, null);
            // In the light theme the layout is inflated again and the first inflation is dropped.
            if (!theme.equals("dark")) {
                inflated = inflater.inflate(R.layout.ntm_datum_layout_light, null);
            }
            dlg.setView(inflated);
            de.hdodenhof.circleimageview.CircleImageView go = ((de.hdodenhof.circleimageview.CircleImageView) inflated.findViewById(R.id.datum_settings));

            ((TextView) inflated.findViewById(R.id.tv)).setText(custom.get(3) + " DATUM(S)");
            String path = custom.get(0).trim();
            if (!path.trim().isEmpty()) {
                path = Uri.fromFile(new File(path)).toString();
                Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(go);
            } else {
                go.setImageResource(R.drawable.appicon);
            }

            ArrayList<datum_model> list = new ArrayList<>();

            ListView lvNtm = ((ListView) inflated.findViewById(R.id.lvNtm));
            // Null or blank names get no row, so a row's position can differ from its array index;
            // DatumRowClickListener maps it back.
            for (int y = 0; y < ntmName.length; y++) {
                if(ntmName[y] != null && !ntmName[y].trim().isEmpty()) {
                    list.add(new datum_model(ntmName[y], ntmDesc[y]));
                }
            }
            datum_adapter_2 = new datum_adapter(MultipleConvertCustom.this, list);
            lvNtm.setAdapter(datum_adapter_2);
            // The window animation is set before show so that it applies to the opening.
            dlg.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dlg.show();
        } catch (Exception e2) {
            showToast("error in viewing datum");
        }
    }


    /**
     * Delegates to the helper, which shows the premium dialog with the given message.
     */
    private void sub_dialog(String mssg){
        obj.sub_dialog(mssg);
    }


    /**
     * The helper is created again here. When permission is already held, the subscription check
     * runs at once; otherwise it runs from action() after a grant, because post_permission still
     * holds 0.
     */
    private void permission() {
        obj = new object(this);
        if (checkAndRequestPermissions()) {
            obj.checkSub(this, "check_sub");
        }
    }


    /**
     * Builds a three-line description with bold labels: WGS boundary, ellipsoid and datum origin.
     * The boundary text is comma-separated as north minimum, north maximum, east minimum and east
     * maximum; for example, "4,14,3,15" is shown as "3°E to 15°E And 4°N to 14°N". When projB is
     * false the boundary reads "not set".
     */
    private SpannableStringBuilder datumSet(int datumPos) {
        SpannableStringBuilder ds = new SpannableStringBuilder();
        if (projB) {
            ds.append(style("WGS boundary: ", new StyleSpan(Typeface.BOLD), 0, "WGS boundary: ".length()));
            String[] lon_lat = dat_prg[datumPos].split(",");
            // Fewer than four comma parts throw ArrayIndexOutOfBoundsException, which
            // initialiseWidget catches.
            ds.append(lon_lat[2] + "°E to " + lon_lat[3].trim() + "°E And " + lon_lat[0].trim() + "°N to " + lon_lat[1].trim() + "°N" + "\n");
            ds.append(style("Ellipsoid: ", new StyleSpan(Typeface.BOLD), 0, "Ellipsoid: ".length()));
            ds.append(ellipsoid[datumPos] + "\n");
            ds.append(style("Datum: ", new StyleSpan(Typeface.BOLD), 0, "Datum: ".length()));
            ds.append(datumOrigin[datumPos]);
        } else {
            ds.append(style("WGS boundary: ", new StyleSpan(Typeface.BOLD), 0, "WGS boundary: ".length()));
            ds.append("not set" + "\n");
            ds.append(style("Ellipsoid: ", new StyleSpan(Typeface.BOLD), 0, "Ellipsoid: ".length()));
            ds.append(ellipsoid[datumPos] + "\n");
            ds.append(style("Datum: ", new StyleSpan(Typeface.BOLD), 0, "Datum: ".length()));
            ds.append(datumOrigin[datumPos]);
        }
        return ds;
    }
    /**
     * which picks the input section: 0 is UTM, 1 the datum and 2 WGS. The input section gets input
     * borders and the header "Input" in the dark color, and the other two get output borders with
     * a gray "Output". The headers input, output and output1 sit over UTM, datum and WGS in that
     * order. position picks the field to focus: 0 for easting or longitude, 1 for northing or
     * latitude.
     */
    private void swap(int which, int position) {
        if (which == 0) {
            utm_northing.setBackground(getResources().getDrawable(input_border_color));
            utm_easting.setBackground(getResources().getDrawable(input_border_color));
            if(position == 0){
                // The cursor is re-placed at its current start before focusing, so the caret
                // doesn't move.
                Selection.setSelection(utm_easting
                                .getText(),
                        utm_easting.getSelectionStart());
                utm_easting.requestFocus();
            }else{
                Selection.setSelection(utm_northing
                                .getText(),
                        utm_northing.getSelectionStart());
                utm_northing.requestFocus();
            }
            utm_easting.setText(utm_easting.getText().toString());
            utm_northing.setText(utm_northing.getText().toString());
            input.setText("Input");
            input.setTextColor(getResources().getColor(R.color.color_dark));

            ntm_northing.setBackground(getResources().getDrawable(output_border_color));
            ntm_easting.setBackground(getResources().getDrawable(output_border_color));
            output.setText("Output");
            output.setTextColor(Color.GRAY);

            lat.setBackground(getResources().getDrawable(output_border_color));
            lon.setBackground(getResources().getDrawable(output_border_color));
            output1.setText("Output");
            output1.setTextColor(Color.GRAY);
        }

        if (which == 1) {
            utm_northing.setBackground(getResources().getDrawable(output_border_color));
            utm_easting.setBackground(getResources().getDrawable(output_border_color));
            input.setText("Output");
            input.setTextColor(Color.GRAY);

            ntm_northing.setBackground(getResources().getDrawable(input_border_color));
            ntm_easting.setBackground(getResources().getDrawable(input_border_color));

            if(position == 0){
                Selection.setSelection(ntm_easting
                                .getText(),
                        ntm_easting.getSelectionStart());
                ntm_easting.requestFocus();
            }else{
                Selection.setSelection(ntm_northing
                                .getText(),
                        ntm_northing.getSelectionStart());
                ntm_northing.requestFocus();
            }

            ntm_easting.setText(ntm_easting.getText().toString());
            ntm_northing.setText(ntm_northing.getText().toString());
            output.setText("Input");
            output.setTextColor(getResources().getColor(R.color.color_dark));

            lat.setBackground(getResources().getDrawable(output_border_color));
            lon.setBackground(getResources().getDrawable(output_border_color));

            lat.setBackground(getResources().getDrawable(output_border_color));
            lon.setBackground(getResources().getDrawable(output_border_color));
            output1.setText("Output");
            output1.setTextColor(Color.GRAY);
        }

        if (which == 2) {
            utm_northing.setBackground(getResources().getDrawable(output_border_color));
            utm_easting.setBackground(getResources().getDrawable(output_border_color));

            ntm_northing.setBackground(getResources().getDrawable(output_border_color));
            ntm_easting.setBackground(getResources().getDrawable(output_border_color));
            lat.setBackground(getResources().getDrawable(input_border_color));
            lon.setBackground(getResources().getDrawable(input_border_color));
            output1.setText("Input");
            output1.setTextColor(getResources().getColor(R.color.color_dark));

            output.setText("Output");
            output.setTextColor(Color.GRAY);

            input.setText("Output");
            input.setTextColor(Color.GRAY);

            if(position == 0){
                Selection.setSelection(lon
                                .getText(),
                        lon.getSelectionStart());
                lon.requestFocus();
            }else{
                Selection.setSelection(lat
                                .getText(),
                        lat.getSelectionStart());
                lat.requestFocus();
            }
        }
    }
    /**
     * cancel(true) may interrupt the worker thread. The isCancelled check avoids cancelling twice,
     * and exceptions are ignored because this runs during teardown.
     */
    private void destroy_compute(){
        try {
            if (compute != null && !compute.isCancelled()) {
                compute.cancel(true);
            }
        } catch (Exception e) {
        }
    }
    private void destroy_deg_min(){
        try {
            if (deg_min != null && !deg_min.isCancelled()) {
                deg_min.cancel(true);
            }
        } catch (Exception e) {
        }
    }
    private void showToast(String message){
        Toast.makeText(MultipleConvertCustom.this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Const.subscribe is shared through Const and is cleared on leaving, so it has to be
     * established again by the next subscription check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Tasks are cancelled after super.onDestroy; results that arrive later are dropped by
            // AsyncTask's cancel handling rather than delivered to onPostExecute.
            Const.subscribe = false;
            destroy_compute();
            destroy_deg_min();
        }catch (Exception e){
        }
    }



    /**
     * Switches on resultCode, because the child screens report the kind of action through it; the
     * requestCode sent when they were started names the section. Every branch except result 21
     * requires a subscription first and otherwise shows the premium dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Const.INTENT_PICK:
                try {
                    if (!Const.subscribe) {
                        sub_dialog("Oops!! Opening or importing coordinates is for premium package.");
                        return;
                    }
                    // The picked file is read in the background and then moved to the top of the
                    // recent list.
                    String path = data.getStringExtra("pick");
                    if (requestCode == Const.INTENT_UTM) {
                        readRecentFile(path, "utm");
                    }
                    if (requestCode == Const.INTENT_NTM) {
                        readRecentFile(path, "ntm");
                    }
                    if (requestCode == Const.INTENT_WGS) {
                        readRecentFile(path, "wgs");
                    }
                } catch (Exception e) {
                    showToast("error in fectching activity result");
                }
                break;
            case Const.INTENT_SAVETXTAS:
                try {
                    if (!Const.subscribe) {
                        sub_dialog("Oops!! Saving coordinates is for premium package.");
                        return;
                    }
                    if (requestCode == Const.INTENT_UTM) {
                        // The path field isn't set here; SaveFileTask sets it when the save
                        // finishes.
                        saving(data.getStringExtra("saveAs"), "utm", "txt", utm_easting.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + utm_northing.getText().toString());
                    }
                    if (requestCode == Const.INTENT_NTM) {
                        saving(data.getStringExtra("saveAs"), "ntm", "txt", ntm_easting.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + ntm_northing.getText().toString());
                    }
                    if (requestCode == Const.INTENT_WGS) {
                        saving(data.getStringExtra("saveAs"), "wgs", "txt", lon.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + lat.getText().toString());
                    }
                } catch (Exception e2) {
                    showToast("error in fectching activity result");
                }
                break;
            case Const.INTENT_SAVEEXCELAS:
                try {
                   if (!Const.subscribe) {
                    sub_dialog("Oops!! Saving coordinates to is for premium package.");
                    return;
                   }
                    if (requestCode == Const.INTENT_UTM) {
                        // For XLS and CSV, the path field and getpath are updated before saving,
                        // so a save started before this one finishes already targets the new file.
                        getpath = data.getStringExtra("saveAs");
                        path_utm.setText(getpath);
                        saving(getpath, "utm", "xls", utm_easting.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + utm_northing.getText().toString());
                    }
                    if (requestCode == Const.INTENT_NTM) {
                        getpath = data.getStringExtra("saveAs");
                        path_ntm.setText(getpath);
                        saving(getpath, "ntm", "xls", ntm_easting.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + ntm_northing.getText().toString());
                    }
                    if (requestCode == Const.INTENT_WGS) {
                        getpath = data.getStringExtra("saveAs");
                        path_wgs.setText(getpath);
                        saving(getpath, "wgs", "xls", lon.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + lat.getText().toString());
                    }
                } catch (Exception e3) {
                    showToast("error in fectching activity result");
                }
                break;
            case Const.INTENT_SAVECSVAS:
                try {
                    if (!Const.subscribe) {
                        sub_dialog("Oops!! Saving coordinates is for premium package.");
                        return;
                    }
                    if (requestCode == Const.INTENT_UTM) {
                        getpath = data.getStringExtra("saveAs");
                        path_utm.setText(getpath);
                        saving(getpath, "utm", "csv", utm_easting.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + utm_northing.getText().toString());
                    }
                    if (requestCode == Const.INTENT_NTM) {
                        getpath = data.getStringExtra("saveAs");
                        path_ntm.setText(getpath);
                        saving(getpath, "ntm", "csv", ntm_easting.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + ntm_northing.getText().toString());
                    }
                    if (requestCode == Const.INTENT_WGS) {
                        getpath = data.getStringExtra("saveAs");
                        path_wgs.setText(getpath);
                        saving(getpath, "wgs", "csv", lon.getText().toString() + "VLONNDEMUPDATEDEMSVLONN" + lat.getText().toString());
                    }
                } catch (Exception e4) {
                    showToast("error in fectching activity result");
                }
                break;
            case Const.INTENT_RECENT:
                try {
                    if (!Const.subscribe) {
                        sub_dialog("Oops!! Opening recent saved coordinates is for premium package.");
                        return;
                    }
                    // The recent screen returns its list with the chosen file first, and that file
                    // is loaded into the section named by the request code.
                    recentList = data.getStringArrayListExtra("recent");
                    if (requestCode == Const.INTENT_UTM) {
                        path_utm.setText(recentList.get(0));
                        getpath = recentList.get(0);
                        readRecentFile(recentList.get(0), "utm");
                    }
                    if (requestCode == Const.INTENT_NTM) {
                        path_ntm.setText(recentList.get(0));
                        getpath = recentList.get(0);
                        readRecentFile(recentList.get(0), "ntm");
                    }
                    if (requestCode == Const.INTENT_WGS) {
                        path_wgs.setText(recentList.get(0));
                        getpath = recentList.get(0);
                        readRecentFile(recentList.get(0), "wgs");
                    }
                } catch (Exception e5) {
                    showToast("error in fectching activity result");
                }
                break;
            // Result 21 triggers the widget setup; a failure there is shown as a toast.
            case 21:
                try {
                    initialiseWidget();
                }catch (Exception e){
                    showToast("error in fectching activity result");
                }
                break;
        }
    }


    /**
     * Shows one row per subscription product: price, name, description and icon, plus a button
     * that starts the purchase. Rows come from the w_book list that skuDetails fills.
     */
    private class purchase_adapter extends ArrayAdapter<purchase_model> {

        public purchase_adapter(Context context, ArrayList<purchase_model> users) {
            super(context, R.layout.purchase_layout, users);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            purchase_model user = getItem(position);
            View v = convertView;
            // Inflated rows keep their child views in a ViewHolder tag, so a recycled row skips
            // the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(getContext()).inflate(R.layout.purchase_layout, parent, false);

                holder.bt = ((Button) v.findViewById(R.id.tvDetail));
                holder.tv_price = ((TextView) v.findViewById(R.id.r));
                holder.tv_name = ((TextView) v.findViewById(R.id.folder));
                holder.tv_detail = ((TextView) v.findViewById(R.id.photo));
                holder.tv_img = ((ImageView) v.findViewById(R.id.tvPlan));

                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.tv_price.setText(user.getPrice());
            holder.tv_name.setText(user.getName());
            holder.tv_detail.setText(user.getDetail());
            holder.tv_img.setImageResource(user.getPhoto());


            // A new listener is attached on every bind, so a recycled row always carries its
            // current position.
            holder.bt.setOnClickListener(new PurchaseButtonListener(position));
            return v;
        }



        /**
         * Closes the purchase dialog and subscribes to the product behind the row. st turns the
         * row number into the Const.ST index, because already subscribed products were skipped.
         */
        class PurchaseButtonListener implements View.OnClickListener
        {
            private final int position;
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                purchasePosition=position;
                obj.bp.subscribe(MultipleConvertCustom.this, Const.ST[st.get(position)]);
            }

            PurchaseButtonListener(int position)
            {
                this.position = position;
            }
        }


        private class ViewHolder {
            TextView tv_price;
            TextView tv_name, tv_detail;
            ImageView tv_img;
            Button bt;

        }
    }



    /**
     * Lists the datum names with their styled descriptions and picks the light or dark row layout
     * by theme. Each row's click applies that datum.
     */
    private class datum_adapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        private ArrayList<datum_model> list;

        datum_adapter(Context context, ArrayList<datum_model> list) {
            mContext = context;
            this.list = list;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int i) {
            // getItem returns the datum name rather than the model.
            return list.get(i).getTitle();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                if (theme.equals("dark")) {
                    view = inflater.inflate(R.layout.ntm_datums_row_view, null);
                } else {
                    view = inflater.inflate(R.layout.ntm_datum_row_view_light, null);
                }
                holder.layout = ((LinearLayout) view.findViewById(R.id.ldat));
                holder.tvtitle = ((TextView) view.findViewById(R.id.tdat));
                holder.tvmeaning = ((TextView) view.findViewById(R.id.dat));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvtitle.setText(list.get(position).getTitle());
            holder.tvmeaning.setText(list.get(position).getDetails());

            holder.layout.setOnClickListener(new DatumRowClickListener(position));
            return view;
        }



        private class ViewHolder {
            private TextView tvtitle, tvmeaning;
            private LinearLayout layout;

        }


        /**
         * Closes the picker, turns the row position back into an array index, then persists it and
         * updates the datum and UTM headings and descriptions. For example, with names {"A", "",
         * "C"}, tapping row 1 starts at 1; the blank slot at index 1 moves it to 2, and index 2 is
         * "C", so datumPos ends at 2.
         */
        class DatumRowClickListener implements View.OnClickListener
        {
            private final int position;
            @Override public void onClick(View view) {
                dlg.dismiss();
                dlg = null;

                datumPos = position;
                // Rows skip blank datums, so each blank slot up to the row moves the index on.
                for (int y = 0; y <= datumPos; y++) if (ntmName[y] == null || ntmName[y].trim().isEmpty()) datumPos++;
                datumFile(false);
                ntm.setText(ntmName[datumPos]);
                utm.setText(utmName[datumPos]);
                utm_desc.setText(utmDesc[datumPos]);
                ntm_desc.setText(ntmDesc[datumPos]);
            }
            DatumRowClickListener(int position) {
                this.position = position;
            }
        }
    }

    /**
     * Applies position directly as the array index, without the blank-slot mapping. It closes and
     * clears dlg, persists the index and refreshes the headings; DatumSelectAltListener,
     * DatumSelectListener and DatumSetDefaultListener below do the same.
     */
    class DatumSelectThirdListener implements View.OnClickListener
    {
        private final int position;
        @Override public void onClick(View view) {
            dlg.dismiss();
            dlg = null;

            datumPos=position;

            datumFile(false);

            ntm.setText(ntmName[datumPos]);
            utm.setText(utmName[datumPos]);
            utm_desc.setText(utmDesc[datumPos]);
            ntm_desc.setText(ntmDesc[datumPos]);
        }
        DatumSelectThirdListener(int position) {
            this.position = position;
        }
    }

    class DatumSelectAltListener implements View.OnClickListener
    {
        private final int position;
        @Override public void onClick(View view) {
            dlg.dismiss();
            dlg = null;

            datumPos=position;

            datumFile(false);

            ntm.setText(ntmName[datumPos]);
            utm.setText(utmName[datumPos]);
            utm_desc.setText(utmDesc[datumPos]);
            ntm_desc.setText(ntmDesc[datumPos]);
        }
        DatumSelectAltListener(int position) {
            this.position = position;
        }
    }

    class DatumSelectListener implements View.OnClickListener
    {
        private final int position;
        @Override public void onClick(View view) {
            dlg.dismiss();
            dlg = null;

            datumPos=position;

            datumFile(false);

            ntm.setText(ntmName[datumPos]);
            utm.setText(utmName[datumPos]);
            utm_desc.setText(utmDesc[datumPos]);
            ntm_desc.setText(ntmDesc[datumPos]);
        }
        DatumSelectListener(int position) {
            this.position = position;
        }
    }

    class DatumSetDefaultListener implements View.OnClickListener
    {
        private final int position;
        @Override public void onClick(View view) {
            dlg.dismiss();
            dlg = null;

            datumPos = position;
            datumFile(false);
            ntm.setText(ntmName[datumPos]);
            utm.setText(utmName[datumPos]);
            utm_desc.setText(utmDesc[datumPos]);
            ntm_desc.setText(ntmDesc[datumPos]);
        }
        DatumSetDefaultListener(int position) {
            this.position = position;
        }
    }
    /**
     * One picker row: the datum's name and its styled description.
     */
    private class datum_model {
        String title;
        SpannableStringBuilder details;

        public datum_model(String title, SpannableStringBuilder details) {
            this.title = title;
            this.details = details;
        }

        public String getTitle() {
            return title;
        }

        public SpannableStringBuilder getDetails() {
            return details;
        }
    }







    /**
     * Gathers the listing of every product in Const.ST that isn't subscribed yet, off the main
     * thread, then shows it in the subscription dialog. onPreExecute resets the row list, the
     * adapter and the row-to-product map, so each run starts empty.
     */
    private class skuDetails extends AsyncTask<String, String, String> {
        String e2 = "";

        @Override
        protected void onPreExecute() {
            prg.setVisibility(View.VISIBLE);
            w_book = new ArrayList<>();
            prg_adapter = new purchase_adapter(MultipleConvertCustom.this, w_book);
            st = new ArrayList<>();

            purchasePosition=-1;

            super.onPreExecute();
        }

        @Override
        protected void onCancelled(String s) {
            // A cancelled load closes the dialog held in alertDialog instead of showing the list.
            alertDialog.dismiss();
            super.onCancelled(s);
        }

        @Override
        protected String doInBackground(String[] p1) {
            try {
                int a = 0;
                while (a < Const.ST.length) {
                    if (!obj.bp.isSubscribed(Const.ST[a])) {
                        SkuDetails k = obj.bp.getSubscriptionListingDetails(Const.ST[a]);
                        String title = k.title;
                        // Only the text before the first "(" is kept. A title without "(" makes
                        // substring throw, which ends the loop with the rows gathered so far.
                        int n = title.indexOf("(");
                        title = title.substring(0, n);
                        String price = k.priceText;
                        String addt = k.description;
                        // The product's position in Const.ST is recorded beside its row for
                        // PurchaseButtonListener.
                        st.add(new Integer(a));
                        purchase_model purchase = new purchase_model(price, title, addt, R.drawable.appicon);
                        w_book.add(purchase);
                    }
                    a++;
                }
            } catch (Exception e) {
                e2 = e.getMessage();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is shown even when the loop stopped early; it then lists only the rows
            // gathered.
            prg.setVisibility(View.GONE);
            alert();
            super.onPostExecute(s);
        }

        /**
         * Both cancel listeners call cancel(true) on the enclosing task, which leads to
         * onCancelled closing the dialog.
         */
        class CancelTaskDialogListener implements DialogInterface.OnClickListener
        {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                skuDetails.this.cancel(true);
            }
        }

        class CancelTaskClickListener implements View.OnClickListener
        {
            @Override public void onClick(View view) {
                skuDetails.this.cancel(true);
            }
        }
    }




    /**
     * Only a listener built with "initialise" reacts, and only to billing becoming ready, when it
     * asks the helper to check the subscription. Purchase, restore and error callbacks do nothing.
     */
    class BillingInitListener implements BillingProcessor.IBillingHandler {
        private final String msg;

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {

        }

        @Override
        public void onPurchaseHistoryRestored() {

        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }

        @Override
        public void onBillingInitialized() {
            if (msg.equals("initialise")) {
                obj.check_subscription();
            }
        }

        BillingInitListener(String msg) {
            this.msg = msg;
        }
    }

    /**
     * OK retries the pending action, which checks the permission again and may re-request it;
     * Cancel closes the screen.
     */
    class PermissionRationaleListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    action();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    finish();
                    break;
            }
        }
    }

    /**
     * Closes the dialog and runs the helper's subscription check again with the "billing dialog"
     * tag.
     */
    class BillingDialogListener implements DialogInterface.OnClickListener
    {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
            alertDialog.dismiss();
            obj.checkSub(MultipleConvertCustom.this,"billing dialog");
        }
    }

    /**
     * Closes both the given dialog and alertDialog, then loads product listings into a new
     * subscription dialog.
     */
    class SubscribeDialogListener implements DialogInterface.OnClickListener
    {
        private final AlertDialog finalAlert;
        @Override public void onClick(DialogInterface dialogInterface, int i) {
            finalAlert.dismiss();
            alertDialog.dismiss();
            new skuDetails().execute();
        }

        SubscribeDialogListener(AlertDialog finalAlert)
        {
            this.finalAlert = finalAlert;
        }
    }

    /**
     * The dismiss, cancel and close listeners that follow all just close the dialog they are given
     * or the one held in alertDialog.
     */
    class DismissDialogListener implements DialogInterface.OnClickListener
    {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
            alertDialog.dismiss();
        }
    }

    class DismissListener implements DialogInterface.OnClickListener
    {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    class DismissClickListener implements View.OnClickListener
    {
        @Override public void onClick(View view) {
            alertDialog.dismiss();
        }
    }

    class CancelClickListener implements View.OnClickListener
    {
        @Override public void onClick(View view) {
            alertDialog.dismiss();
        }
    }
    class CloseClickListener implements View.OnClickListener
    {
        @Override public void onClick(View view) {
            alertDialog.dismiss();
        }
    }

    /**
     * These two listeners close the current dialog and start loading product listings.
     */
    class SubscribeButtonClickListener implements View.OnClickListener
    {
        @Override public void onClick(View view) {
            alertDialog.dismiss();
            new skuDetails().execute();
        }
    }

    class SubscribeClickListener implements View.OnClickListener
    {
        @Override public void onClick(View view) {
            alertDialog.dismiss();
            new skuDetails().execute();
        }
    }

    /**
     * Suggests a CSV file named after the section's current file, in the set's CSV folder. For
     * example, getpath ".../utm.txt" gives ".../CSV/utm.csv". The save screen returns with request
     * code Const.INTENT_WHICH, so the save reaches the right section; a path without a dot throws
     * and shows "viewing error".
     */
    class ExportCsvListener implements View.OnClickListener
    {
        @Override public void onClick(View view) {
            alertDialog.dismiss();
            try {
                checkSection();
                String folder = obj.getAppFolder("/COORDINATE CONVERSION/CUSTOM/" + title.getText().toString() + "/CSV").toString();
                String file = folder + "/" + new File(getpath).getName();
                startActivityForResult(new Intent(MultipleConvertCustom.this, savefile.class)
                                .putExtra("saveAs", new String[]{folder, file.substring(0, file.lastIndexOf(".")) + ".csv"}),
                        Const.INTENT_WHICH);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            } catch (Exception e) {
                showToast("viewing error");
            }
        }
    }

    /**
     * Same as the CSV export, but suggests an .xls name in the XLS folder.
     */
    class ExportXlsListener implements View.OnClickListener
    {
        @Override public void onClick(View view) {
            alertDialog.dismiss();
            try {
                checkSection();
                String folder = obj.getAppFolder("/COORDINATE CONVERSION/CUSTOM/" + title.getText().toString() + "/XLS").toString();
                String file = folder + "/" + new File(getpath).getName();
                startActivityForResult(new Intent(MultipleConvertCustom.this, savefile.class)
                                .putExtra("saveAs", new String[]{folder, file.substring(0, file.lastIndexOf(".")) + ".xls"}),
                        Const.INTENT_WHICH);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            } catch (Exception e) {
                showToast("viewing error");
            }
        }
    }

    /**
     * Same as the CSV export, but suggests a .txt name in the TXT folder.
     */
    class ExportTxtListener implements View.OnClickListener
    {
        @Override public void onClick(View view) {
            alertDialog.dismiss();
            try {
                checkSection();
                String folder = obj.getAppFolder("/COORDINATE CONVERSION/CUSTOM/" + title.getText().toString() + "/TXT").toString();
                String file = folder + "/" + new File(getpath).getName();
                startActivityForResult(new Intent(MultipleConvertCustom.this, savefile.class)
                                .putExtra("saveAs", new String[]{folder, file.substring(0, file.lastIndexOf(".")) + ".txt"}),
                        Const.INTENT_WHICH);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            } catch (Exception e) {
                showToast("error in exporting file");
            }
        }
    }


    /**
     * Gaining focus makes UTM the input section with the easting field focused. The five listeners
     * below do the same for UTM northing, the datum fields and the WGS fields, and only gaining
     * focus acts.
     */
    class UtmEastingFocusListener implements View.OnFocusChangeListener
    {
        @Override public void onFocusChange(View view, boolean b) {
            if(b) {
                swap(0, 0);
                sw = 1;
            }
        }
    }

    class UtmNorthingFocusListener implements View.OnFocusChangeListener
    {
        @Override public void onFocusChange(View view, boolean b) {
            if(b) {
                swap(0, 1);
                sw = 1;
            }
        }
    }

    class NtmEastingFocusListener implements View.OnFocusChangeListener
    {
        @Override public void onFocusChange(View view, boolean b) {
            if(b) {
                swap(1, 0);
                sw = 2;
            }
        }
    }

    class NtmNorthingFocusListener implements View.OnFocusChangeListener
    {
        @Override public void onFocusChange(View view, boolean b) {
            if(b) {
                swap(1, 1);
                sw = 2;
            }
        }
    }

    class LatFocusListener implements View.OnFocusChangeListener
    {
        @Override public void onFocusChange(View view, boolean b) {
            if(b) {
                swap(2, 1);
                sw = 3;
            }
        }
    }

    class LonFocusListener implements View.OnFocusChangeListener
    {
        @Override public void onFocusChange(View view, boolean b) {
            if(b) {
                swap(2, 0);
                sw = 3;
            }
        }
    }



    /**
     * Converts every line pair of the input section sw into the other two sections. String
     * builders collect one result line per input pair. onPostExecute then writes the builders into
     * the fields, or shows an error or the premium dialog.
     */
    class ComputeTask extends AsyncTask<String, Integer, String> {
        String[] defaultCoords = new String[]{"0", "0"}, transformed, transformedUtm;
        String msg = "", errorMessage = "";
        StringBuilder easting = new StringBuilder(), northing = new StringBuilder();
        /**
         * lat2 holds the northing or latitude lines and lon2 the easting or longitude lines; c and
         * c2 are their line counts.
         */
        String[] lat2 = null, lon2 = null;
        int c = 0, c2 = 0;
        StringBuilder lat_sb = new StringBuilder(), lon_sb = new StringBuilder();
        /**
         * bound counts points outside the datum's WGS boundary, and msg holds the text reporting
         * that count.
         */
        int bound = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The convert icon is disabled and dimmed until onPostExecute, so a second run can't
            // start over this one.
            menu_convert.setEnabled(false);
            menu_convert.setAlpha(130);
            prg.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String[] p1) {
            try {
                if (sw == 1) {
                    String northText = utm_northing.getText().toString();
                    String eastText = utm_easting.getText().toString();
                    // A blank column counts 0 lines and leaves its array null. Text without a
                    // newline is one line; otherwise the text is split on newlines.
                    if (northText.trim().isEmpty()) {
                        c = 0;
                    } else if (!northText.contains("\n")) {
                        lat2 = new String[]{northText};
                        c = 1;
                    } else {
                        lat2 = northText.split("\n");
                        c = lat2.length;
                    }

                    if (eastText.trim().isEmpty()) {
                        c2 = 0;
                    } else if (!eastText.contains("\n")) {
                        lon2 = new String[]{eastText};
                        c2 = 1;
                    } else {
                        lon2 = eastText.split("\n");
                        c2 = lon2.length;
                    }
                }

                if (sw == 2) {
                    String northText = ntm_northing.getText().toString();
                    String eastText = ntm_easting.getText().toString();
                    if (northText.trim().isEmpty()) {
                        c = 0;
                    } else if (!northText.contains("\n")) {
                        lat2 = new String[]{northText};
                        c = 1;
                    } else {
                        lat2 = northText.split("\n");
                        c = lat2.length;
                    }

                    if (eastText.trim().isEmpty()) {
                        c2 = 0;
                    } else if (!eastText.contains("\n")) {
                        lon2 = new String[]{eastText};
                        c2 = 1;
                    } else {
                        lon2 = eastText.split("\n");
                        c2 = lon2.length;
                    }
                }

                if (sw == 3) {
                    String northText = lat.getText().toString();
                    String eastText = lon.getText().toString();
                    if (northText.trim().isEmpty()) {
                        c = 0;
                    } else if (!northText.contains("\n")) {
                        lat2 = new String[]{northText};
                        c = 1;
                    } else {
                        lat2 = northText.split("\n");
                        c = lat2.length;
                    }

                    if (eastText.trim().isEmpty()) {
                        c2 = 0;
                    } else if (!eastText.contains("\n")) {
                        lon2 = new String[]{eastText};
                        c2 = 1;
                    } else {
                        lon2 = eastText.split("\n");
                        c2 = lon2.length;
                    }

                }

                // Only complete pairs are converted: 3 eastings with 2 northings give c = 2, and
                // the third easting is ignored.
                if (c > c2) {
                    c = c2;
                }

                prg.setMax(c);

                // The source and target codes are taken from the datum selected now, so changing
                // datumPos between runs changes the result.
                getDatumCode();

                for (int y = 0; y < c; y++) {
                    if (Const.subscribe || y <= 1) {
                        publishProgress(new Integer(y));
                        if (sw == 1) {
                            // UTM input goes to the datum and fills the datum columns, and that
                            // result is then taken on to WGS.
                            transformed = MultipleConvertCustom.this.transform(false, lon2[y], lat2[y], utm_zone, datum);
                            easting.append(transformed[0] + "\n");
                            northing.append(transformed[1] + "\n");
                            toLatLon(transformed, false);
                        }
                        if (sw == 2) {
                            // Datum input goes to UTM, and WGS is computed from the datum input
                            // itself, not from the UTM result.
                            transformed = MultipleConvertCustom.this.transform(false, lon2[y], lat2[y], datum, utm_zone);
                            easting.append(transformed[0] + "\n");
                            northing.append(transformed[1] + "\n");
                            toLatLon(new String[]{lon2[y], lat2[y]}, false);
                        }
                        if (sw == 3) {
                            String e = fromLatLon(lat2[y], lon2[y]);
                            if (e != null) {
                                // A non-null answer from fromLatLon stops the loop and is shown as
                                // a toast.
                                return e;
                            }
                        }
                    } else {
                        return "subscribe";
                    }
                }
            } catch (Exception e) {

                // The exception message becomes the result. onPostExecute shows it, or a fixed
                // text when it starts with "EPSG".
                errorMessage = e.getMessage();
                return errorMessage;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            prg.setProgress(values[0]);
        }

        /**
         * Converts one latitude/longitude pair both to the datum and to UTM. Here lat_sb and
         * lon_sb collect the datum's two columns, not WGS values. D:M:S input is turned into
         * decimals first, and the pair then goes through the boundary count without another
         * transformation.
         */
        private String fromLatLon(String lat, String lon) {
            String latCop = lat, lonCop = lon;
            if (decDeg) {
                transformed = MultipleConvertCustom.this.transform(false, lat, lon, "EPSG:" + 4326, datum);
                lat_sb.append(transformed[0] + "\n");
                lon_sb.append(transformed[1] + "\n");

                transformedUtm = MultipleConvertCustom.this.transform(false, lat, lon, "EPSG:" + 4326, utm_zone);
                easting.append(transformedUtm[0] + "\n");
                northing.append(transformedUtm[1] + "\n");
            } else {
                latCop = MultipleConvertCustom.this.DMS_DEC_CONVERT(lat);
                lonCop = MultipleConvertCustom.this.DMS_DEC_CONVERT(lon);

                if (latCop.startsWith("err")) {
                    return latCop;
                }
                if (lonCop.startsWith("err")) {
                    return lonCop;
                }

                transformed = MultipleConvertCustom.this.transform(false, latCop, lonCop, "EPSG:" + 4326, datum);
                lat_sb.append(transformed[0] + "\n");
                lon_sb.append(transformed[1] + "\n");

                transformedUtm = MultipleConvertCustom.this.transform(false, latCop, lonCop, "EPSG:" + 4326, utm_zone);
                easting.append(transformedUtm[0] + "\n");
                northing.append(transformedUtm[1] + "\n");
            }
            toLatLon(new String[]{latCop, lonCop}, true);
            return null;
        }

        // converts to WGS if needed and counts points lying outside the datum's WGS boundary
        private void toLatLon(String[] trans, boolean isLatLon) {
            if (!isLatLon) {

                // The pair is taken from the datum to WGS, and the WGS values are appended to the
                // latitude and longitude builders.
                String[] trans_latLon = MultipleConvertCustom.this.transform(true, trans[0], trans[1], datum, "EPSG:" + 4326);
                lat_sb.append(trans_latLon[0] + "\n");
                lon_sb.append(trans_latLon[1] + "\n");
                trans = trans_latLon;

            }

            if (projB) {
                String[] each = dat_prg[datumPos].split(",");
                // trans[0] must lie within the third and fourth boundary values and trans[1]
                // within the first and second, or the point is counted. For example, with boundary
                // "4,14,3,15", the pair {5, 10} is inside, while {2, 10} raises bound to 1 and msg
                // to "1 Projection: Out of bound.".
                if (!(new Double(trans[0]) <= new Double(each[3]) && new Double(trans[0]) >= new Double(each[2]) && new Double(trans[1]) <= new Double(each[1]) && new Double(trans[1]) >= new Double(each[0]))) {
                    bound++;
                    String p = "";
                    // The plural "s" is used from two points on: 3 out-of-bound points give "3
                    // Projections: Out of bound.".
                    p = bound > 1 ? "s" : "";
                    msg = bound + " Projection" + p + ": Out of bound.";
                }
            }
        }

        /**
         * Re-enables the convert icon, then either reports the error result or fills the output
         * sections. UTM input fills the datum fields, datum input fills UTM, and WGS input fills
         * both. Converting from the datum or from WGS also needs a subscription here, so the
         * results stay hidden without one.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                prg.setVisibility(View.GONE);
                menu_convert.setEnabled(true);
                menu_convert.setAlpha(255);
                if (s != null) {
                    if (s.equals("subscribe")) {
                        sub_dialog("Oops!! Coordinate transformation for more than two coordinate lines is for premium package.");
                        return;
                    }
                    if (s.startsWith("EPSG")) {
                        showToast("Not possible transform to target");
                    } else {
                        showToast(s);
                    }
                    return;
                }
                if (sw == 1) {
                    ntm_easting.setText(easting.toString().trim());
                    ntm_northing.setText(northing.toString().trim());

                    // After UTM input, the UTM heading text is replaced by a belt name that
                    // depends on which "ZONE 3x" the datum heading contains.
                    if (ntm.getText().toString().contains("ZONE 33")) {
                        utm.setText("NTM (EAST BELT)");
                    }
                    if (ntm.getText().toString().contains("ZONE 32")) {
                        utm.setText("NTM (MID BELT)");
                    }
                    if (ntm.getText().toString().contains("ZONE 31")) {
                        utm.setText("NTM (WEST BELT)");
                    }
                }
                if (sw == 2) {
                    if (!Const.subscribe) {
                        sub_dialog("Oops!! Transformation from " + ntmTitle.getText().toString() + " is for premium package.");
                        return;
                    } else {
                        utm_easting.setText(easting.toString().trim());
                        utm_northing.setText(northing.toString().trim());

                        // After datum input, the UTM heading is set to the zone that matches the
                        // EAST, MID or WEST belt named in the datum heading.
                        if (ntm.getText().toString().contains("EAST")) {
                            utm.setText("UTM" + " (ZONE 33)");
                        }
                        if (ntm.getText().toString().contains("MID")) {
                            utm.setText("UTM" + " (ZONE 32)");
                        }
                        if (ntm.getText().toString().contains("WEST")) {
                            utm.setText("UTM" + " (ZONE 31)");
                        }
                    }
                }
                if (sw == 3) {
                    if(!Const.subscribe){
                        sub_dialog("Oops!! Transformation from WGS is for premium package.");
                        return;
                    }else {


                        // For WGS input the datum columns come from lat_sb and lon_sb, which
                        // fromLatLon filled with datum values.
                        ntm_easting.setText(lat_sb.toString().trim());
                        ntm_northing.setText(lon_sb.toString().trim());

                        utm_easting.setText(easting.toString().trim());
                        utm_northing.setText(northing.toString().trim());



                    }
                } else {
                    // This branch covers UTM and datum input: the WGS fields get decimal degrees.
                    // In D:M:S mode, a DecDmsTask with an empty change then rewrites them as D:M:S
                    // without flipping the mode.
                    lat.setText(lat_sb.toString().trim());
                    lon.setText(lon_sb.toString().trim());

                    if (!decDeg) {
                        deg_dms("", true);
                    }
                }

                // The boundary message replaces the WGS description, or clears it when every point
                // was inside.
                if (!msg.isEmpty()) {
                    wgs_desc.setText(msg);
                } else {
                    wgs_desc.setText("");
                }
            } catch (Exception e5) {
                showToast("Transformation error");
            }
            // Reached whenever no branch above returned early.
            Toast.makeText(getApplicationContext(), "Sucessfully transformed.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Writes one section's two columns to the given path as text, CSV or XLS, then moves the path
     * to the top of the recent list. On the main thread it afterwards updates the section's path
     * field, saves datumPos and shows the outcome message.
     */
    class SaveFileTask extends AsyncTask<String, String, String> {
        /**
         * The spinner can't be dismissed by the user, so the screen stays blocked until the save
         * ends.
         */
        ProgressDialog d = new ProgressDialog(MultipleConvertCustom.this);
        String saved = "Not saved";
        private String txt;
        private final String content;
        private final String path;
        private final String which;
        private final String format;
        StringBuilder sb = new StringBuilder();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            d.setMessage("Saving file in progress");
            d.setCancelable(false);
            d.show();
        }

        // joins the easting and northing columns line by line into rows
        private String joinCord() {
            txt = content;
            String[] utm = txt.split("VLONNDEMUPDATEDEMSVLONN");
            // A column without a newline is a single row; a column with one is split into rows.
            String[] utm_e = new String[]{utm[0]};
            String[] utm_n = new String[]{utm[1]};
            if (utm[0].contains("\n")) {
                utm_e = utm[0].split("\n");
            }
            if (utm[1].contains("\n")) {
                utm_n = utm[1].split("\n");
            }
            // The longer column decides the row count and the shorter one is padded with a space.
            // For example, eastings "1\n2" with northings "3" give the rows "1,3" and "2, ".
            int count = utm_e.length;
            if (count < utm_n.length) {
                count = utm_n.length;
            }
            for (int i = 0; i < count; i++) {
                String ut_e = " ", ut_n = " ";
                if (i < utm_e.length) {
                    ut_e = utm_e[i];
                }
                if (i < utm_n.length) {
                    ut_n = utm_n[i];
                }
                if (path.endsWith(".txt") || path.endsWith(".csv")) {
                    // D:M:S longitudes and latitudes contain commas, so WGS in D:M:S mode uses
                    // "__" between the columns to keep them apart in text and CSV files.
                    if (!decDeg && which.equals("wgs")) {
                        sb.append(ut_e + "__" + ut_n + "\n");
                    } else {
                        sb.append(ut_e + "," + ut_n + "\n");
                    }
                }
                // XLS rows always use "__", which excel() splits into cells.
                if (path.endsWith(".xls")) {
                    sb.append(ut_e + "__" + ut_n + "\n");
                }
            }
            txt = sb.toString();
            return "";
        }

        private void excel() {
            try {
                String[] text = new String[]{txt};
                if (txt.contains("\n")) {
                    text = txt.split("\n");
                }
                excel excel_class = new excel();
                excel_class.initialise(which + "_coordinates");
                // The extension is replaced by .xls whatever the path ended with; a path without a
                // dot throws and is reported as "saving error".
                String xlsPath = path.substring(0, path.lastIndexOf("."));
                xlsPath = xlsPath + ".xls";
                File file = new File(xlsPath);

                for (int y = 0; y < text.length; y++) {
                    excel_class.row(y);
                    // A line without "__" leaves its spreadsheet row empty.
                    if (text[y].contains("__")) {
                        String[] row = text[y].split("__");
                        for (int s = 0; s < row.length; s++) {
                            excel_class.cell(row[s], s);
                        }
                    }
                }
                // saved takes the text returned by excel.save, and onPostExecute shows it as the
                // toast.
                saved = excel_class.save(file);
                saveToRecent(path, which);
            } catch (Exception e) {
                saved = "saving error";
            }
        }

        private void txt() {
            try {
                // Text and CSV both go through the plain file write; joinCord has already chosen
                // the separator.
                saved = obj.WriteFile(new File(path), txt);
                saveToRecent(path, which);
            } catch (Exception e) {
                saved = e.getMessage();
            }
        }

        @Override
        protected String doInBackground(String[] p1) {
            try {
                joinCord();
                if (format.equals("txt") || format.equals("csv")) {
                    txt();
                }
                if (format.equals("xls")) {
                    excel();
                }
            } catch (Exception e) {
                saved = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            d.dismiss();
            try {
                if (result != null) {
                    showToast("error in saving files");
                }
                // The section's path field shows the saved file, and datumPos is persisted with
                // it.
                getpath = path;
                if (which.equals("utm")) {
                    path_utm.setText(getpath);
                }
                if (which.equals("ntm")) {
                    path_ntm.setText(getpath);
                }
                if (which.equals("wgs")) {
                    path_wgs.setText(getpath);
                }
                datumFile(false);
                showToast(saved);
            } catch (Exception e3) {
                showToast("unexpected error");
            }
        }

        SaveFileTask(String content, String path, String which, String format) {
            this.content = content;
            this.path = path;
            this.which = which;
            this.format = format;
        }
    }
    /**
     * Loads the two columns of a .txt, .csv or .xls file into the given section and moves the file
     * to the top of the recent list. The progress dialog can be dismissed without stopping the
     * read.
     */
    class ReadFileTask extends AsyncTask<String, String, String> {
        ProgressDialog d = new ProgressDialog(MultipleConvertCustom.this);
        /**
         * Starts as two empty columns, so a path with any other extension loads empty fields.
         */
        String[] n = new String[]{"", ""};
        private final String path;
        private final String which;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            d.setMessage("opening file in progress");
            d.setCancelable(true);
            d.show();
        }

        @Override
        protected String doInBackground(String[] p1) {
            try {
                File file = new File(path);
                if (path.endsWith(".txt") || path.endsWith(".csv")) {
                    n = obj.read(file);
                }
                if (path.endsWith(".xls")) {
                    n = new excel().read(new File(path));
                }
                // Runs only when the read didn't throw.
                saveToRecent(path, which);
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            d.dismiss();
            if (s != null) {
                showToast("reading error");
            } else {
                try {
                    getpath = path;
                    if (which.equals("utm")) {
                        utm_easting.setText(n[0].trim());
                        utm_northing.setText(n[1].trim());
                        path_utm.setText(getpath);

                        swap(0, 0);
                        sw = 1;
                    }
                    if (which.equals("ntm")) {
                        ntm_easting.setText(n[0].trim());
                        ntm_northing.setText(n[1].trim());
                        path_ntm.setText(getpath);

                        swap(1, 0);
                        sw = 2;
                    }
                    if (which.equals("wgs")) {
                        lon.setText(n[0].trim());
                        lat.setText(n[1].trim());
                        // A comma in the longitude column marks D:M:S text, so decDeg is cleared.
                        // The toggle label then names the mode it would switch to.
                        if (n[0].contains(",")) {
                            decDeg = false;
                            dms.setText("DEC");
                        } else {
                            decDeg = true;
                            dms.setText("D.M.S");
                        }
                        path_wgs.setText(getpath);

                        // Focus goes to the section just loaded, and it becomes the input for the
                        // next conversion.
                        swap(2, 0);
                        sw = 3;
                    }
                } catch (Exception rt) {
                    Toast.makeText(MultipleConvertCustom.this, rt.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        ReadFileTask(String path, String which) {
            this.path = path;
            this.which = which;
        }
    }
    /**
     * Rewrites the WGS fields in place, either from decimal degrees to D:M:S or back. Unlike
     * ComputeTask it runs to the longer column, so each column is converted in full even when
     * their lengths differ.
     */
    class DecDmsTask extends AsyncTask<Void, Integer, String> {
        String[] lat2, lon2;
        StringBuilder lon_sb = new StringBuilder(), lat_sb = new StringBuilder();
        private final boolean isDecToDms;

        private final String change;
        int c = 0, c2 = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            menu_convert.setEnabled(false);
            menu_convert.setAlpha(130);
            prgDeg.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            prgDeg.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Void[] p1) {
            try {
                String latText = lat.getText().toString(), lonText = lon.getText().toString();

                if (latText.trim().isEmpty()) {
                    c = 0;
                } else {
                    if (!latText.contains("\n")) {
                        lat2 = new String[]{latText};
                        c = 1;
                    } else {
                        lat2 = latText.split("\n");
                        c = lat2.length;
                    }
                }

                if (lonText.trim().isEmpty()) {
                    c2 = 0;
                } else {
                    if (!lonText.contains("\n")) {
                        c2 = 1;
                        lon2 = new String[]{lonText};
                    } else {
                        lon2 = lonText.split("\n");
                        c2 = lon2.length;
                    }
                }

                // Here c becomes the larger count, and a shorter or blank column is skipped line
                // by line.
                if (c2 > c) {
                    c = c2;
                }

                prgDeg.setMax(c);

                if (isDecToDms) {
                    if (c > 0) {
                        for (int y = 0; y < c; y++) {
                            publishProgress(new Integer(y));
                            if (lon2 != null && y < lon2.length) {
                                String[] trans_latLon = MultipleConvertCustom.this.DEC_DMS_CONVERT(lon2[y]);
                                // For example, longitude 7.51 becomes the line "007,30,36.000".
                                lon_sb.append((trans_latLon[0] + "," + trans_latLon[1] + "," + trans_latLon[2]) + "\n");
                            }

                            if (lat2 != null && y < lat2.length) {
                                String[] trans_latLon = MultipleConvertCustom.this.DEC_DMS_CONVERT(lat2[y]);
                                lat_sb.append((trans_latLon[0] + "," + trans_latLon[1] + "," + trans_latLon[2]) + "\n");
                            }
                        }
                    } else {
                        // Both columns blank gives an error result, so the fields and the mode
                        // stay as they were.
                        return "empty";
                    }
                    return null;
                } else {
                    if (c > 0) {
                        for (int y = 0; y < c; y++) {
                            publishProgress(new Integer(y));
                            if (lat2 != null && y < lat2.length) {
                                // Each D:M:S line is turned back into an eight-decimal value, and
                                // a decimal line passes through unchanged.
                                String trans_latLon = MultipleConvertCustom.this.DMS_DEC_CONVERT(lat2[y]);
                                if (trans_latLon.startsWith("minutes")) {
                                    return trans_latLon;
                                }

                                lat_sb.append((trans_latLon) + "\n");
                            }
                            if (lon2 != null && y < lon2.length) {
                                String trans_latLon = MultipleConvertCustom.this.DMS_DEC_CONVERT(lon2[y]);
                                if (trans_latLon.startsWith("minutes")) {
                                    return trans_latLon;
                                }

                                lon_sb.append((trans_latLon) + "\n");
                            }

                        }
                        return null;
                    } else {
                        return "empty string";
                    }
                }
            } catch (Exception e2) {
                return e2.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            prgDeg.setVisibility(View.GONE);
            menu_convert.setEnabled(true);
            menu_convert.setAlpha(255);

            // The mode is flipped only when the run succeeded, so it keeps matching the fields.
            if (!change.isEmpty() && s == null) {
                if (decDeg) {
                    decDeg = false;
                    dms.setText("DEC");
                } else {
                    decDeg = true;
                    dms.setText("D.M.S");
                }
            }
            if (s != null) {
                showToast("switching error");
                return;
            }
            // The fields are replaced only after a successful run.
            lon.setText(lon_sb.toString().trim());
            lat.setText(lat_sb.toString().trim());
        }

        DecDmsTask(boolean isDecToDms, String change) {
            this.isDecToDms = isDecToDms;
            this.change = change;
        }
    }
    /**
     * Waits a second, then reads the set's most recent file through getRecent and loads its
     * columns into the section recorded for it. The small progress bar is hidden whatever the
     * outcome.
     */
    class RecentTask extends AsyncTask<String, String, String> {
        String[] e = new String[]{"", ""};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            p = ((ProgressBar) findViewById(R.id.p));
        }

        @Override
        protected String doInBackground(String[] p1) {
            try {
                Thread.sleep(1000);
                // getRecent may write the sample file and the recent record when no file exists
                // yet.
                e = getRecent();
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            p.setVisibility(View.GONE);
            if (s != null) {
                showToast("switching error");
                return;
            }
            String[] easting = e[2].trim().split("\n");
            String[] northing = e[3].trim().split("\n");
            if (easting.length < northing.length) {
            }

            // The stored section name picks the destination fields. An unknown name loads nothing,
            // but the progress bar is still hidden.
            if (e[0].equals("utm")) {

                getpath = e[1];
                utm_easting.setText(e[2]);
                utm_northing.setText(e[3]);
                path_utm.setText(e[1]);

                swap(0, 0);
                sw = 1;
            }
            if (e[0].equals("ntm")) {

                getpath = e[1];
                ntm_easting.setText(e[2]);
                ntm_northing.setText(e[3]);
                path_ntm.setText(e[1]);

                swap(1, 0);
                sw = 2;
            }
            if (e[0].equals("wgs")) {

                getpath = e[1];
                // A comma in the easting column means the WGS file holds D:M:S text, so the mode
                // and the toggle label are set to match before the fields are filled.
                if (e[2].contains(",")) {
                    decDeg = false;
                    dms.setText("DEC");
                } else {
                    decDeg = true;
                    dms.setText("D.M.S");
                }
                lon.setText(e[2]);
                lat.setText(e[3]);
                path_wgs.setText(e[1]);

                swap(2, 0);
                sw = 3;
            }
        }
    }
    /**
     * Builds and shows the subscription dialog around the adapter that skuDetails filled. When an
     * action bar exists, its icon and title display are also adjusted. The dialog is stored in
     * alertDialog, where the purchase and dismiss listeners close it.
     */
    private void alert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(null);
                getSupportActionBar().setIcon(R.drawable.subicon);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            LayoutInflater inflater = getLayoutInflater();
            View inflated = inflater.inflate(R.layout.subscribe, null);

            // Only the exact text "light" selects the light layout; any other non-dark value read
            // from Theme.txt keeps the dark one.
            if (theme.equals("light")) {
                inflated = inflater.inflate(R.layout.subscribe_light, null);
            }
            ListView lv = ((ListView) inflated.findViewById(R.id.lvBook));
            lv.setAdapter(prg_adapter);
            // The adapter is told its data changed, so rows added in the background are drawn.
            prg_adapter.notifyDataSetChanged();



            builder.setView(inflated);
            alertDialog = builder.create();
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            alertDialog.show();
        } catch (Exception p1) {
        }
    }




}
