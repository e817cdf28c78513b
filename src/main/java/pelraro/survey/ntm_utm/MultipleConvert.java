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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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

public class MultipleConvert extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * path_utm, path_ntm and path_wgs show the file each section was last read from or saved to,
     * and open, save and export use them before falling back to a default path. input, output and
     * output1 are the headers of the UTM, NTM and WGS sections that swap relabels.
     */
    private TextView utm, utm_desc, ntm, ntm_desc, wgs_desc, output, output1, input, dms, change, path_utm, path_ntm, path_wgs;
    /**
     * prg shows ComputeTask progress per line, prgDeg shows DegMinConvertTask progress, and
     * recentProgress is hidden once RecentLoadTask finishes.
     */
    private ProgressBar recentProgress, prg, prgDeg;
    /**
     * Recent file paths, newest first; saveToRecent reorders it and stores it in the
     * Const.internal file, and onActivityResult replaces it with the list the recent screen
     * returns.
     */
    private ArrayList<String> recentList;
    /**
     * Shared by the export, purchase and subscription dialogs; each new dialog overwrites it, so
     * every dismiss through this field closes the last one built.
     */
    private AlertDialog alertDialog;
    /**
     * Scratch builder that saveToRecent refills to join the recent list, one path per line.
     */
    private StringBuilder sb;
    private object helper;
    /**
     * Path of the current file; set by checkSection, open, save, the read and save tasks and
     * onActivityResult, and used to build suggested file names.
     */
    private String getpath;
    private EditText utm_easting, utm_northing, ntm_easting, ntm_northing, lat, lon;
    private int input_border_color, output_border_color;
    /**
     * Handles to started tasks; of all the task handles only compute and deg_min are cancelled in
     * onDestroy.
     */
    private AsyncTask<String, String, String> recent, recentListFile, saving;
    private AsyncTask<String, Integer, String> compute;
    private AsyncTask<Void, Integer, String> deg_min;
    private ImageView menu_convert, menu_rate, menu_more, menu_open_utm, menu_open_ntm, menu_open_wgs, menu_save_utm, menu_save_ntm, menu_save_wgs;
    private ScrollView sv;
    /**
     * Which section is the input: 0 before widgets are wired, 1 UTM, 2 NTM, 3 WGS 84. ComputeTask
     * picks its source fields and conversion direction from it, and onPostExecute picks which
     * fields to fill.
     */
    private int stage = 0;
    /**
     * EPSG codes handed to transform for the NTM belt and its matching UTM zone. The defaults go
     * with the mid-belt text shown at start; setWest, setMid and setEast replace them from
     * Const.NTMCode and Const.UTMCode.
     */
    private String minna_datum = "EPSG:26392", utm_zone = "EPSG:32632";
    /**
     * True while the WGS fields hold decimal degrees, false while they hold comma-separated D,M,S.
     * The dms button shows the format a tap would switch to: D.M.S when decimal, DEC otherwise.
     */
    private boolean decDeg = true;
    /**
     * Step to resume once storage permission is granted, read by action: 0 subscription check, 1
     * save, 2 export.
     */
    private int post_permission = 0;
    /**
     * Section last chosen through an open or save icon: 1 UTM, 2 NTM, 3 WGS 84. checkSection, open
     * and the recent-file menu item read it.
     */
    private int selectedSource = 1;
    /**
     * Chosen NTM belt: 0 west, 1 mid, 2 east. saveDatum writes it and loadDatumNo restores it.
     */
    private int datumNo = 1;
    private String theme = "light";

    /**
     * Must run before any view is used: it applies the theme, then calls super.onCreate, then
     * inflates the matching layout, since setTheme has to come before the content view is
     * inflated. The theme is dark when no Theme.txt exists, and any stored text other than dark
     * picks the light layout. The border drawables chosen here are the ones swap later paints on
     * input and output fields.
     */
    private void setThemes(Bundle savedInstanceState) {

        theme = "dark";
        // helper is needed this early to read the theme file.
        helper = new object(this);

        File File_theme = new File(getFilesDir(), "Theme.txt");
        if (File_theme.exists()) {

            theme = helper.ReadFile(File_theme);

        }

        if (theme.equals("dark") == true) {

            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main1);
            output_border_color = R.drawable.output_border_line;
            input_border_color = R.drawable.input_border_line;

        } else {
            setTheme(R.style.AppTheme1);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main1_light);
            output_border_color = R.drawable.output_border_line_light;
            input_border_color = R.drawable.input_border_line_light;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");


        // setThemes also calls super.onCreate, so it has to stay first in this block; any failure
        // here only shows a toast.
        try {
            setThemes(savedInstanceState);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Either goes straight to the subscription check or asks for storage access, which
            // then resumes through onRequestPermissionsResult with post_permission still 0.
            permission();
        } catch (Exception e) {
            showToast("Initialisation error");
        }

    }

    /**
     * Returns true only if write access to external storage is already granted. Otherwise it
     * requests it with request code 1 and returns false, so the caller stops and the step stored
     * in post_permission is resumed from onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {

        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Handles only request code 1. The map starts with the storage permission marked granted, so a
     * result that leaves it out still counts as granted, and an empty result array, as when the
     * request is interrupted, does nothing. A grant resumes action; a denial shows a rationale
     * dialog while the system still allows asking, else a toast pointing to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    // Pairs each permission name with the result at the same index.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);

                    }

                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        action();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK("External storage permission required for this app.", new PermissionDialogListener());
                        } else {

                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Serves both buttons of the rationale dialog, because showDialogOK wires them to one
     * listener.
     */
    class PermissionDialogListener implements DialogInterface.OnClickListener {
        private PermissionDialogListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OK re-runs the pending action, which asks for permission again. Cancel closes the
            // activity.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    action();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Resumes the step that last set post_permission. save and export each set their own value
     * before checking permission, so a grant after either one returns to it rather than to the
     * start-up check.
     */
    private void action() {
        switch (post_permission) {
            case 0:
                helper.checkSub(this, "check_sub");
                break;
            case 1:
                save();
                break;
            case 2:
                export();
                break;

            default:
                break;
        }
    }

    /**
     * Both buttons share okListener, which tells them apart by the button code it receives.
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
     * Wires the screen; it runs only from onActivityResult on result code 21. It fills the views,
     * makes UTM the input, attaches focus listeners and starts RecentLoadTask to restore the last
     * file. A failure part way leaves a toast and a partly wired screen.
     */
    private void initialiseWidget() {
        try {

            // Points the shared recent-list file name at this screen's list, which saveToRecent
            // and getRecent both open.
            Const.internal = Const.internalNTM;
            recentList = new ArrayList<>();
            utm = (TextView) findViewById(R.id.utm);
            utm_desc = (TextView) findViewById(R.id.utm_desc);

            utm_easting = (EditText) findViewById(R.id.utm_easting);
            utm_northing = (EditText) findViewById(R.id.utm_northing);

            lat = (EditText) findViewById(R.id.lat);
            lon = (EditText) findViewById(R.id.lon);
            wgs_desc = (TextView) findViewById(R.id.projectBound);


            prg = (ProgressBar) findViewById(R.id.prg);

            prgDeg = (ProgressBar) findViewById(R.id.prgDeg);
            path_utm = (TextView) findViewById(R.id.path_utm);
            path_ntm = (TextView) findViewById(R.id.path_ntm);

            path_wgs = (TextView) findViewById(R.id.path_wgs);

            ntm = (TextView) findViewById(R.id.ntm);
            ntm_desc = (TextView) findViewById(R.id.ntm_desc);

            // Shows the mid-belt text to match the default EPSG codes; loadDatumNo may switch it
            // once the recent file loads.
            ntm_desc.setText(datum_mid());
            ntm_easting = (EditText) findViewById(R.id.ntm_easting);
            ntm_northing = (EditText) findViewById(R.id.ntm_northing);

            input = (TextView) findViewById(R.id.input);
            output = (TextView) findViewById(R.id.output);
            output1 = (TextView) findViewById(R.id.output1);

            // swap moves focus to the UTM easting field, but the focus listeners are attached
            // further down, so no listener fires and stage is set by hand here.
            swap(0, 0);
            stage = 1;
            change = (TextView) findViewById(R.id.change);
            change.setOnClickListener(this);
            menu_convert = (ImageView) findViewById(R.id.transform);
            menu_convert.setOnClickListener(this);

            menu_rate = (ImageView) findViewById(R.id.rate);
            menu_rate.setOnClickListener(this);

            menu_more = (ImageView) findViewById(R.id.more);
            menu_more.setOnClickListener(this);
            menu_open_utm = (ImageView) findViewById(R.id.open_utm);
            menu_open_utm.setOnClickListener(this);
            menu_open_ntm = (ImageView) findViewById(R.id.open_ntm);
            menu_open_ntm.setOnClickListener(this);
            menu_open_wgs = (ImageView) findViewById(R.id.open_wgs);
            menu_open_wgs.setOnClickListener(this);
            menu_save_utm = (ImageView) findViewById(R.id.save_utm);
            menu_save_utm.setOnClickListener(this);
            menu_save_ntm = (ImageView) findViewById(R.id.save_ntm);
            menu_save_ntm.setOnClickListener(this);
            menu_save_wgs = (ImageView) findViewById(R.id.save_wgs);
            menu_save_wgs.setOnClickListener(this);

            dms = (TextView) findViewById(R.id.deg_min_sec);
            dms.setOnClickListener(this);
            sv = (ScrollView) findViewById(R.id.sv);

            setFocusListeners();
            recent("read");
        } catch (Exception e) {
            showToast("unable to initialise widgets");

        }

    }

    /**
     * Sets post_permission to 2 first so a permission grant reopens this dialog. Each of the three
     * rows picks a format and opens the save-as screen with a suggested name; errors here are
     * ignored.
     */
    private void export() {
        try {

            post_permission = 2;
            if (checkAndRequestPermissions()) {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCancelable(true);
                View dialogView = getLayoutInflater().inflate(R.layout.export, null);
                alertDialog.setView(dialogView);

                LinearLayout ltxt = (LinearLayout) dialogView.findViewById(R.id.ltxt);
                ltxt.setOnClickListener(new SaveTxtClickListener());
                LinearLayout lexcel = (LinearLayout) dialogView.findViewById(R.id.lexcel);
                lexcel.setOnClickListener(new SaveExcelClickListener());

                LinearLayout lcsv = (LinearLayout) dialogView.findViewById(R.id.lcsv);
                lcsv.setOnClickListener(new SaveCsvClickListener());

                alertDialog.show();

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Suggests the TXT folder plus the current file's base name with its ending replaced, e.g.
     * utm_1.xls gives utm_1.txt in that folder. Using Const.INTENT_WHICH as request code lets
     * onActivityResult tell which section to save. A base name without a dot makes lastIndexOf
     * return -1, substring throws, and the toast shows.
     */
    class SaveTxtClickListener implements View.OnClickListener {
        private SaveTxtClickListener() {
        }

        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            try {

                checkSection();

                String folder = helper.getAppFolder("/COORDINATE CONVERSION/NIGERIA/TXT").toString();

                Intent my_intent = new Intent(MultipleConvert.this, savefile.class);
                String fullName = folder + "/" + new File(getpath).getName();
                fullName = fullName.substring(0, fullName.lastIndexOf(".")) + ".txt";
                my_intent.putExtra("saveAs", new String[]{folder, fullName});
                MultipleConvert.this.startActivityForResult(my_intent, Const.INTENT_WHICH);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

            } catch (Exception e) {
                showToast("unexpected error");
            }
        }
    }

    /**
     * Same steps as the text choice, with the XLS folder and an .xls ending.
     */
    class SaveExcelClickListener implements View.OnClickListener {
        private SaveExcelClickListener() {
        }

        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            try {
                checkSection();

                String folder = helper.getAppFolder("/COORDINATE CONVERSION/NIGERIA/XLS").toString();
                String fullName = folder + "/" + new File(getpath).getName();
                fullName = fullName.substring(0, fullName.lastIndexOf(".")) + ".xls";


                Intent my_intent = new Intent(MultipleConvert.this, savefile.class);
                my_intent.putExtra("saveAs", new String[]{folder, fullName});
                MultipleConvert.this.startActivityForResult(my_intent, Const.INTENT_WHICH);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

            } catch (Exception e) {
                showToast("unable to save data");
            }
        }
    }

    /**
     * Same steps as the text choice, with the CSV folder and a .csv ending.
     */
    class SaveCsvClickListener implements View.OnClickListener {
        private SaveCsvClickListener() {
        }

        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            try {

                checkSection();

                String folder = helper.getAppFolder("/COORDINATE CONVERSION/NIGERIA/CSV").toString();
                String fullName = folder + "/" + new File(getpath).getName();
                fullName = fullName.substring(0, fullName.lastIndexOf(".")) + ".csv";
                Intent my_intent = new Intent(MultipleConvert.this, savefile.class);
                my_intent.putExtra("saveAs", new String[]{folder, fullName});
                MultipleConvert.this.startActivityForResult(my_intent, Const.INTENT_WHICH);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

            } catch (Exception e) {
                showToast("unable to save data");
            }

        }
    }

    /**
     * Sets getpath to the selected section's shown path, or to a default .txt path from
     * helper.getPathNigeria when that label is empty. A selectedSource outside 1 to 3 leaves
     * getpath unchanged.
     */
    private void checkSection() {
        if (selectedSource == 1) {
            if (path_utm.getText().toString().isEmpty()) {
                getpath = helper.getPathNigeria(Const.utm, ".txt");
            } else {
                getpath = path_utm.getText().toString();
            }

        }
        if (selectedSource == 2) {
            if (path_ntm.getText().toString().isEmpty()) {
                getpath = helper.getPathNigeria(Const.ntm, ".txt");
            } else {
                getpath = path_ntm.getText().toString();
            }

        }
        if (selectedSource == 3) {
            if (path_wgs.getText().toString().isEmpty()) {
                getpath = helper.getPathNigeria(Const.wgs, ".txt");
            } else {
                getpath = path_wgs.getText().toString();
            }

        }
    }

    /**
     * Each field gets a listener that, on gaining focus, makes its section the input through swap
     * and stage, so the next compute reads from it.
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
     * swap's second argument picks the field to focus: 0 easting or longitude, 1 northing or
     * latitude.
     */
    class UtmEastingFocusListener implements View.OnFocusChangeListener {
        private UtmEastingFocusListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                swap(0, 0);
                stage = 1;

            }
        }
    }

    class UtmNorthingFocusListener implements View.OnFocusChangeListener {
        private UtmNorthingFocusListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                swap(0, 1);
                stage = 1;

            }
        }
    }

    class NtmEastingFocusListener implements View.OnFocusChangeListener {
        private NtmEastingFocusListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                swap(1, 0);
                stage = 2;

            }
        }
    }

    class NtmNorthingFocusListener implements View.OnFocusChangeListener {
        private NtmNorthingFocusListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                swap(1, 1);
                stage = 2;

            }
        }
    }

    /**
     * Latitude uses focus index 1 and longitude index 0, matching the northing and easting slots
     * of the other sections.
     */
    class LatFocusListener implements View.OnFocusChangeListener {
        private LatFocusListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                swap(2, 1);
                stage = 3;

            }
        }
    }

    class LonFocusListener implements View.OnFocusChangeListener {
        private LonFocusListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                swap(2, 0);
                stage = 3;

            }
        }
    }

    /**
     * The open and save icons set Const.INTENT_WHICH, later used as the request code, and
     * selectedSource before showing their popup, so whichever menu item is chosen acts on that
     * section.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.transform:
                compute();
                break;
            case R.id.rate:
                helper.rateApp(this, getPackageName());
                break;
            case R.id.more:
                showPopup(menu_more, 0);
                break;
            case R.id.open_utm:
                Const.INTENT_WHICH = Const.INTENT_UTM;
                selectedSource = 1;
                showPopup(menu_open_utm, 1);
                break;
            case R.id.open_ntm:
                Const.INTENT_WHICH = Const.INTENT_NTM;
                selectedSource = 2;
                showPopup(menu_open_ntm, 1);
                break;
            case R.id.open_wgs:
                Const.INTENT_WHICH = Const.INTENT_WGS;
                selectedSource = 3;
                showPopup(menu_open_wgs, 1);
                break;
            case R.id.save_utm:

                Const.INTENT_WHICH = Const.INTENT_UTM;
                selectedSource = 1;
                showPopup(menu_save_utm, 2);
                break;
            case R.id.save_ntm:

                Const.INTENT_WHICH = Const.INTENT_NTM;
                selectedSource = 2;
                showPopup(menu_save_ntm, 2);
                break;

            case R.id.save_wgs:

                Const.INTENT_WHICH = Const.INTENT_WGS;
                selectedSource = 3;
                showPopup(menu_save_wgs, 2);
                break;

            case R.id.change:
                datum();

                break;

            case R.id.deg_min_sec:

                // A field counts lines only when it holds a newline, so a single line counts as 0,
                // and the larger count of the two fields decides the premium check. Example:
                // longitude with three lines gives 3, which blocks a non-subscriber, while two
                // lines pass.
                int line = 0, line1 = 0;

                String ll = lon.getText().toString();
                String lt = lat.getText().toString();

                if (ll.contains("\n")) {
                    String[] l = ll.split("\n");
                    line = l.length;
                }
                if (lt.contains("\n")) {
                    String[] l1 = lt.split("\n");
                    line1 = l1.length;

                }

                if (line < line1) {
                    line = line1;
                }
                if (Const.subscribe == false) {

                    if (line > 2) {
                        sub_dialog("Oops!! Conversion from D:M:S to decimal degree and vice versa with more than two coordinate lines is for premium package.");
                        break;

                    }

                }

                // decDeg true means the fields are decimal now, so it is passed as to_dms and they
                // become D,M,S; the non-empty change text marks a user toggle that flips the mode
                // on success.
                deg_dms("change", decDeg);

                break;


        }

    }

    /**
     * Runs the read on the thread pool where executeOnExecutor exists (API 11 and up), else with
     * plain execute; saving, deg_dms, recent and compute start their tasks the same way.
     */
    private void readRecentFile(String path, String which) {
        recentListFile = new ReadRecentFileTask(path, which);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            recentListFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            recentListFile.execute();
    }


    /**
     * text holds the first column, the COORDSEPDEMUPDATEDEMSCOORDSEP marker, then the second
     * column, and SaveFileTask splits it back apart. A failure to start the task shows its
     * message.
     */
    private void saving(String path, String which, String what, String text) {
        try {
            saving = new SaveFileTask(text, path, which, what);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                saving.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                saving.execute();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Loads a file into one section. .txt and .csv both go through helper.read and .xls through
     * excel.read; any other ending leaves loaded as two empty strings, which then empty the
     * section's fields, and the path is still added to the recent list.
     */
    class ReadRecentFileTask extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        String[] loaded;
        private String path, which;

        private ReadRecentFileTask(String path, String which) {
            this.path = path;
            this.which = which;
            progress = new ProgressDialog(MultipleConvert.this);

            loaded = new String[]{"", ""};
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("opening file in progress");
            progress.setCancelable(true);

            progress.show();

        }

        @Override
        protected String doInBackground(String... strings) {


            try {
                File f = new File(path);
                if (path.endsWith(".txt")) {
                    loaded = helper.read(f);

                }
                if (path.endsWith(".csv")) {
                    loaded = helper.read(f);

                }
                if (path.endsWith(".xls")) {
                    loaded = new excel().read(new File(path));

                }
                // Recorded before the fields are filled, so the path becomes the newest recent
                // entry and the section type is stored for the next start.
                saveToRecent(path, which);


            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        /**
         * On success the section shows the file's two columns and its path and becomes the input;
         * any failure, in reading or here, only shows a toast.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();
            if (s != null) {
                showToast("read error");
            } else {
                try {
                    getpath = path;
                    if (which.equals("utm")) {
                        utm_easting.setText(loaded[0].trim());
                        utm_northing.setText(loaded[1].trim());

                        path_utm.setText(getpath);
                        swap(0, 0);
                        stage = 1;
                    }
                    if (which.equals("ntm")) {
                        ntm_easting.setText(loaded[0].trim());
                        ntm_northing.setText(loaded[1].trim());
                        path_ntm.setText(getpath);
                        swap(1, 0);
                        stage = 2;

                    }
                    if (which.equals("wgs")) {
                        lon.setText(loaded[0].trim());
                        lat.setText(loaded[1].trim());
                        // A comma in the longitude column means D,M,S text, so decDeg is cleared
                        // and the button offers DEC; without one the values count as decimal.
                        if (loaded[0].contains(",")) {

                            decDeg = false;
                            dms.setText("DEC");

                        } else {
                            decDeg = true;
                            dms.setText("D.M.S");

                        }


                        path_wgs.setText(getpath);
                        swap(2, 0);
                        stage = 3;

                    }
                } catch (Exception e) {
                    showToast("unexpected error");
                }
            }
        }
    }

    /**
     * Writes one section's two columns to path in the format named by what (txt, csv or xls) and
     * records the path as recent. doInBackground returns null in every case; errors go into saved,
     * which onPostExecute shows as its toast, just as it shows the writer's own result.
     */
    class SaveFileTask extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        StringBuilder sb;
        String saved;
        private String path, which, what, text, txt;

        private SaveFileTask(String text, String path, String which, String what) {
            this.text = text;
            this.path = path;
            this.which = which;
            this.what = what;
            progress = new ProgressDialog(MultipleConvert.this);
            saved = "Not saved";
            sb = new StringBuilder();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Saving file in progress");
            progress.setCancelable(false);

            progress.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Builds txt before any writer runs; txt and csv share one writer, so only the row
                // separator chosen in joinCord tells them apart.
                joinCord();

                if (what.equals("txt")) {
                    txt();

                }
                if (what.equals("csv")) {
                    txt();

                }
                if (what.equals("xls")) {
                    excel();
                }
                // Stores the section type so RecentLoadTask restores the same section on the next
                // start.
                File File_whichNTM = new File(getFilesDir(), Const.whichNTM);
                helper.WriteFile(File_whichNTM, which);
            } catch (Exception e) {
                saved = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... update) {
            super.onProgressUpdate(update);
        }

        /**
         * Shows the saved path in the section's label whatever the outcome, then shows saved.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();
            try {
                if (s != null) {
                    showToast("saving error");
                }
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
                showToast(saved);

            } catch (Exception e) {
                showToast("unexpected error");

            }
        }

        /**
         * Turns two newline-separated columns into rows: line i of the first part joins line i of
         * the second, and the shorter part is padded with single spaces. Text and csv rows use a
         * comma, but WGS in D,M,S mode and every xls row use __ because those values hold commas.
         * Example: first part 1\n2 and second part 5 give the rows 1,5 and 2, plus a space. Both
         * parts must be non-blank, since split drops a trailing empty part and split[1] would then
         * throw.
         */
        private String joinCord() {
            txt = text;

            String[] split = text.split("COORDSEPDEMUPDATEDEMSCOORDSEP");
            String l1 = split[0];
            String l2 = split[1];

            String[] lon = new String[1];
            lon[0] = l1;

            String[] lat = new String[1];
            lat[0] = l2;

            if (split[0].contains("\n")) {
                lon = split[0].split("\n");
            }
            if (split[1].contains("\n")) {
                lat = split[1].split("\n");
            }
            int eLine = lon.length;
            if (eLine < lat.length) {
                eLine = lat.length;
            }

            for (int i = 0; i < eLine; i++) {
                String srcLon = " ";
                String srcLat = " ";
                if (i < lon.length) {
                    srcLon = lon[i];
                }
                if (i < lat.length) {
                    srcLat = lat[i];
                }

                if (path.endsWith(".txt") || path.endsWith(".csv")) {
                    if ((decDeg == false) && (which.equals("wgs"))) {
                        sb.append(srcLon + "__" + srcLat + "\n");
                    } else {
                        sb.append(srcLon + "," + srcLat + "\n");
                    }

                }
                if (path.endsWith(".xls")) {
                    sb.append(srcLon + "__" + srcLat + "\n");
                }

            }
            txt = sb.toString();
            return "";
        }

        /**
         * WriteFile's returned text becomes the toast, and the recent entry is written only after
         * the file.
         */
        private void txt() {

            try {
                saved = helper.WriteFile(new File(path), txt);
                saveToRecent(path, which);

            } catch (Exception e) {
                saved = e.getMessage();
            }
        }

        /**
         * Each row becomes one sheet row, split on __ into cells in order, and a row without __
         * stays empty. The sheet is named after the section, and the file name keeps the path but
         * forces an .xls ending.
         */
        private void excel() {
            try {

                String[] split = new String[1];
                split[0] = txt;

                if (txt.contains("\n")) {
                    split = txt.split("\n");

                }

                excel xls = new excel();
                xls.initialise(which + "_coordinates");

                String filename = path.substring(0, path.lastIndexOf(".")) + ".xls";
                File file = new File(filename);

                for (int i = 0; i < split.length; i++) {
                    xls.row(i);

                    if (split[i].contains("__")) {
                        String[] sp = split[i].split("__");

                        for (int j = 0; j < sp.length; j++) {
                            xls.cell(sp[j], j);

                        }
                    }


                }
                saved = xls.save(file);
                saveToRecent(path, which);

            } catch (Exception e) {
                saved = e.getMessage();
            }
        }
    }

    /**
     * Moves path to the front of the recent list, dropping its earlier copy, and caps the list at
     * 200 by removing the oldest. Example: [a, b, c] saved with b gives [b, a, c]. It then writes
     * the section type to Const.whichNTM and the list, one path per line, to Const.internal; the
     * read and save tasks call it from doInBackground.
     */
    private void saveToRecent(String path, String which) {
        for (int i = 0; i < recentList.size(); i++) {
            if (recentList.get(i).equals(path)) {
                recentList.remove(i);
                break;

            }
        }

        recentList.add(0, path);
        if (recentList.size() > 200) {
            recentList.remove(recentList.size() - 1);

        }

        sb = new StringBuilder();
        for (String s : recentList) {

            sb.append(s + "\n");
        }

        File File_whichNTM = new File(getFilesDir(), Const.whichNTM);

        helper.WriteFile(File_whichNTM, which);

        File File_internal = new File(getFilesDir(), Const.internal);

        helper.WriteFile(File_internal, sb.toString().trim());
    }

    /**
     * dec_dms true converts decimal to D,M,S and false goes back; a non-empty change flips decDeg
     * once the task succeeds.
     */
    private void deg_dms(String change, boolean dec_dms) {
        deg_min = new DegMinConvertTask(dec_dms, change);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            deg_min.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            deg_min.execute();

    }

    /**
     * Converts every line of the latitude and longitude fields in one direction. The loop runs to
     * the larger line count and skips a shorter field past its end. Results gather in lonSb and
     * latSb and replace both fields only on success; empty input returns a text, which is reported
     * as a processing error and leaves the mode unchanged.
     */
    private class DegMinConvertTask extends AsyncTask<Void, Integer, String> {
        private final boolean to_DMS;
        private final String change;
        String[] latLines = null, lonLines = null;
        StringBuilder lonSb = new StringBuilder(), latSb = new StringBuilder();
        int lng = 0, ltt = 0;

        private DegMinConvertTask(boolean to_dms, String change) {

            to_DMS = to_dms;
            this.change = change;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disables and dims the transform icon while the fields are being rewritten;
            // onPostExecute restores it.
            menu_convert.setEnabled(false);
            menu_convert.setAlpha(130);
            prgDeg.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            prgDeg.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                String ltts = lat.getText().toString();
                String lngs = lon.getText().toString();

                // A blank field counts as zero lines and leaves its array null, which the loops
                // check before indexing.
                if (ltts.trim().isEmpty()) {
                    ltt = 0;
                } else if (ltts.contains("\n") == false) {
                    latLines = new String[1];
                    latLines[0] = ltts;
                    ltt = 1;
                } else {
                    latLines = ltts.split("\n");
                    ltt = latLines.length;
                }
                if (lngs.trim().isEmpty()) {
                    lng = 0;

                } else if (lngs.contains("\n") == false) {
                    lng = 1;
                    lonLines = new String[1];
                    lonLines[0] = lngs;
                } else {
                    lonLines = lngs.split("\n");
                    lng = lonLines.length;

                }
                if (lng > ltt) {
                    ltt = lng;
                }
                // Progress runs from 0 to the larger line count, one step per line.
                prgDeg.setMax(ltt);

                if (to_DMS) {

                    if (ltt > 0) {
                        for (int i = 0; i < ltt; i++) {
                            publishProgress(new Integer(i));
                            if (lonLines != null) {
                                if (i < lonLines.length) {
                                    String[] lonDms = DEC_DMS_CONVERT(lonLines[i]);
                                    // Each line becomes deg,min,sec text; e.g. 7.51 gives
                                    // 007,30,36.000.
                                    lonSb.append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(lonDms[0]).append(",").toString()).append(lonDms[1]).toString()).append(",").toString()).append(lonDms[2]).toString() + "\n");

                                }
                            }
                            if (latLines != null) {
                                if (i < latLines.length) {
                                    String[] latDms = DEC_DMS_CONVERT(latLines[i]);
                                    latSb.append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(latDms[0]).append(",").toString()).append(latDms[1]).toString()).append(",").toString()).append(latDms[2]).toString() + "\n");

                                }
                            }
                        }
                    } else {
                        return "empty";
                    }
                } else {

                    if (ltt > 0) {
                        for (int i = 0; i < ltt; i++) {
                            publishProgress(new Integer(i));
                            if (latLines != null) {
                                if (i < latLines.length) {
                                    String latDec = DMS_DEC_CONVERT(latLines[i]);
                                    // Each line comes back as decimal text; minutes or seconds of
                                    // 60 or more give null, and the startsWith call on it then
                                    // throws into the handler below.
                                    if (latDec.startsWith("minutes")) {
                                        return latDec;
                                    } else {
                                        latSb.append(new StringBuffer().append(latDec).append("\n").toString());
                                    }
                                }
                            }


                            if (lonLines != null) {
                                if (i < lonLines.length) {
                                    String lonDec = DMS_DEC_CONVERT(lonLines[i]);
                                    if (lonDec.startsWith("minutes")) {
                                        return lonDec;
                                    } else {
                                        lonSb.append(new StringBuffer().append(lonDec).append("\n").toString());

                                    }

                                }
                            }
                        }
                    } else {
                        return "empty string";
                    }
                }
            } catch (Exception e) {
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            prgDeg.setVisibility(View.GONE);
            menu_convert.setEnabled(true);
            menu_convert.setAlpha(255);

            // Only a user toggle carries a non-empty change. ComputeTask passes "" to reformat
            // results into D.M.S without flipping the mode. A failed toggle leaves the fields, so
            // the mode stays too.
            if (change.isEmpty() == false && s == null) {
                if (decDeg == true) {
                    decDeg = false;
                    dms.setText("DEC");
                } else {
                    decDeg = true;
                    dms.setText("D.M.S");
                }

            }

            // On success the converted text, without its trailing newline, replaces both fields.
            if (s != null) {
                showToast("processing error");

            } else {
                lon.setText(lonSb.toString().trim());
                lat.setText(latSb.toString().trim());

            }
        }
    }

    /**
     * Starts RecentLoadTask to restore the last file; a failure to start it is ignored.
     */
    private void recent(String action) {
        try {
            recent = new RecentLoadTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                recent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                recent.execute();
        } catch (Exception ignored) {
        }
    }

    /**
     * Text without a comma is returned unchanged, as if it were already decimal. "d,m" and "d,m,s"
     * are accepted, and blank minutes or seconds count as 0. Minutes or seconds of 60 or more give
     * null. Any other part count gives 0.00000000. Example: "7,30,36" becomes 7 + 30/60 + 36/3600
     * = 7.51000000, and "-7,30,36" becomes -7.51000000.
     */
    private String DMS_DEC_CONVERT(String dms) {
        String dec = dms;
        if (dms.contains(",")) {
            DecimalFormat format = new DecimalFormat("0.00000000");
            double deg = 0, min = 0, sec = 0;
            String[] parts = dms.split(",");
            if (parts.length == 2) {
                deg = new Double(parts[0].trim());
                if (!parts[1].trim().isEmpty()) {
                    min = new Double(parts[1].trim());
                }
            }
            if (parts.length == 3) {
                deg = new Double(parts[0].trim());
                if (!parts[1].trim().isEmpty()) {
                    min = new Double(parts[1].trim());
                }
                if (!parts[2].trim().isEmpty()) {
                    sec = new Double(parts[2].trim());
                }
            }
            if (min < 60 && !(sec >= 60)) {
                // A minus sign on the degrees holds for the whole angle: "-7,30,0" is -7.5.
                double abs = Math.abs(deg) + Math.abs(min) / 60 + Math.abs(sec) / 3600;
                dec = format.format(dms.trim().startsWith("-") ? -abs : abs);
            } else {
                dec = null;
            }
        }
        return dec;
    }

    /**
     * Splits decimal degrees into degree, minute and second text. Degrees and minutes are
     * truncated toward zero and seconds keep three decimals. Example: 7.51 gives 007, 30 and
     * 36.000; -7.51 gives -007, -30 and -36.000, every part carrying the sign, and DMS_DEC_CONVERT
     * turns that back into -7.51. Text that is not a number throws NumberFormatException.
     */
    private String[] DEC_DMS_CONVERT(String dec) {
        String[] dms = new String[3];
        DecimalFormat degFormat = new DecimalFormat("000");
        double value = new Double(dec);
        degFormat.setRoundingMode(RoundingMode.DOWN);
        dms[0] = degFormat.format(value);
        DecimalFormat minFormat = new DecimalFormat("00");
        minFormat.setRoundingMode(RoundingMode.DOWN);
        dms[1] = minFormat.format((value - new Double(dms[0])) * 60);
        dms[2] = new DecimalFormat("00.000").format(((value - new Double(dms[0])) * 60 - new Double(dms[1])) * 60);
        return dms;
    }

    /**
     * which picks the menu: 0 the general menu, 1 open, 2 save; every item goes to
     * onMenuItemClick.
     */
    private void showPopup(View v, int which) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        switch (which) {
            case 0:
                inflater.inflate(R.menu.menu, popup.getMenu());
                break;
            case 1:
                inflater.inflate(R.menu.open, popup.getMenu());
                break;
            case 2:
                inflater.inflate(R.menu.save, popup.getMenu());
                break;
            default:
                break;
        }
        popup.show();
    }

    /**
     * File items act on the section set by the icon that opened the popup.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help: {
                Intent helpIntent = new Intent(this, help.class);
                helpIntent.putExtra("Help", "U");
                startActivity(helpIntent);
                return true;
            }
            case R.id.save:
                save();
                return true;
            case R.id.status:
                helper.checkSub(this, "SUB");
                return true;
            // Request codes 12, 13 and 14 go with the UTM, NTM and WGS sections, 12 being the
            // default; onActivityResult compares the request code with Const.INTENT_UTM,
            // INTENT_NTM and INTENT_WGS to pick the section.
            case R.id.recent_file: {
                int requestCode = 12;
                if (selectedSource == 1) {
                    getpath = path_utm.getText().toString();
                    requestCode = 12;
                }
                if (selectedSource == 2) {
                    getpath = path_ntm.getText().toString();
                    requestCode = 13;
                }
                if (selectedSource == 3) {
                    getpath = path_wgs.getText().toString();
                    requestCode = 14;
                }
                startActivityForResult(new Intent(this, recent.class), requestCode);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                return true;
            }
            case R.id.open_file:
                open();
                return true;
            case R.id.save_as:
                export();
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts the file picker at the section's current file, or at its default .txt path when none
     * is shown. The picker gets the app's Nigeria folder twice and the start path, and its result
     * returns to onActivityResult with Const.INTENT_WHICH as request code.
     */
    private void open() {
        String startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (selectedSource == 1) {
            startPath = path_utm.getText().toString();
            if (startPath.isEmpty()) {
                getpath = helper.getPathNigeria("utm", ".txt");
                startPath = getpath;
            }
        }
        if (selectedSource == 2) {
            startPath = path_ntm.getText().toString();
            if (startPath.isEmpty()) {
                getpath = helper.getPathNigeria("ntm", ".txt");
                startPath = getpath;
            }
        }
        if (selectedSource == 3) {
            startPath = path_wgs.getText().toString();
            if (startPath.isEmpty()) {
                getpath = helper.getPathNigeria("wgs", ".txt");
                startPath = getpath;
            }
        }
        Intent my_intent = new Intent(this, pickFile.class);
        String folder = helper.getAppFolder("/COORDINATE CONVERSION/NIGERIA").toString();
        my_intent.putExtra("pick", new String[]{folder, folder, startPath});
        startActivityForResult(my_intent, Const.INTENT_WHICH);
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * Saves the section chosen by Const.INTENT_WHICH to its shown path, or to a new default .txt
     * path, which is then shown too. It needs storage permission first, with post_permission 1 so
     * a grant comes back here, and then a subscription.
     */
    private void save() {
        post_permission = 1;
        if (checkAndRequestPermissions()) {
            if (Const.subscribe == false) {
                sub_dialog("Oops!! Saving coordinates is for premium package.");
            } else {
                if (Const.INTENT_WHICH == Const.INTENT_UTM) {
                    getpath = path_utm.getText().toString();
                    if (getpath.trim().isEmpty()) {
                        getpath = helper.getPathNigeria("utm", ".txt");
                        path_utm.setText(getpath);
                    }
                    // The format follows the path's ending: .xls and .csv keep theirs, anything
                    // else is written as txt, and substring(1) drops the dot, e.g. .csv gives csv.
                    String ext = getpath.endsWith(".xls") ? ".xls" : ".txt";
                    String extension = getpath.endsWith(".csv") ? ".csv" : ext;
                    String easting = utm_easting.getText().toString();
                    String northing = utm_northing.getText().toString();
                    // A blank column becomes one space so the marker split in joinCord still finds
                    // two parts.
                    String srcEasting = easting.trim().isEmpty() ? " " : easting;
                    String srcNorthing = northing.trim().isEmpty() ? " " : northing;
                    saving(getpath, "utm", extension.substring(1), srcEasting + "COORDSEPDEMUPDATEDEMSCOORDSEP" + srcNorthing);
                }
                if (Const.INTENT_WHICH == Const.INTENT_NTM) {
                    getpath = path_ntm.getText().toString();
                    if (getpath.trim().isEmpty()) {
                        getpath = helper.getPathNigeria("ntm", ".txt");
                        path_ntm.setText(getpath);
                    }
                    String ext = getpath.endsWith(".xls") ? ".xls" : ".txt";
                    String extension = getpath.endsWith(".csv") ? ".csv" : ext;
                    String easting = ntm_easting.getText().toString();
                    String northing = ntm_northing.getText().toString();
                    String srcEasting = easting.trim().isEmpty() ? " " : easting;
                    String srcNorthing = northing.trim().isEmpty() ? " " : northing;
                    saving(getpath, "ntm", extension.substring(1), srcEasting + "COORDSEPDEMUPDATEDEMSCOORDSEP" + srcNorthing);
                }
                if (Const.INTENT_WHICH == Const.INTENT_WGS) {
                    getpath = path_wgs.getText().toString();
                    if (getpath.trim().isEmpty()) {
                        getpath = helper.getPathNigeria("wgs", ".txt");
                        path_wgs.setText(getpath);
                    }
                    // WGS paths are matched on each of the three endings in turn; a path with none
                    // of them starts no save.
                    if (getpath.endsWith(".xls")) {
                        saving(getpath, "wgs", "xls", lon.getText().toString() + "COORDSEPDEMUPDATEDEMSCOORDSEP" + lat.getText().toString());
                    }
                    if (getpath.endsWith(".csv")) {
                        saving(getpath, "wgs", "csv", lon.getText().toString() + "COORDSEPDEMUPDATEDEMSCOORDSEP" + lat.getText().toString());
                    }
                    if (getpath.endsWith(".txt")) {
                        String lonText = lon.getText().toString();
                        String latText = lat.getText().toString();
                        String srcLon = lonText.trim().isEmpty() ? " " : lonText;
                        String srcLat = latText.trim().isEmpty() ? " " : latText;
                        saving(getpath, "wgs", "txt", srcLon + "COORDSEPDEMUPDATEDEMSCOORDSEP" + srcLat);
                    }
                }
            }
        }
    }

    /**
     * Lists the three belts with their boundaries; the light theme inflates the light layout in
     * place of the first one. Each entry's listener gets the dialog so it can close it.
     */
    private void datum() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = MultipleConvert.this.getLayoutInflater();
        View view = inflater.inflate(R.layout.ntm_datums, null);
        if (theme.equals("dark") == false) {
            view = inflater.inflate(R.layout.ntm_datum_light, null);

        }
        dialog.setView(view);
        TextView west = (TextView) view.findViewById(R.id.west);
        west.setText(datum_west());
        west.setOnClickListener(new DatumWestClickListener(dialog));
        TextView mid = (TextView) view.findViewById(R.id.mid);
        mid.setText(datum_mid());
        mid.setOnClickListener(new DatumMidClickListener(dialog));

        TextView east = (TextView) view.findViewById(R.id.east);
        east.setText(datum_east());
        east.setOnClickListener(new DatumEastClickListener(dialog));

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.show();

    }

    /**
     * Switches to the west belt, stores its number and confirms with a toast; the mid and east
     * listeners follow the same steps.
     */
    class DatumWestClickListener implements View.OnClickListener {
        private final AlertDialog dlg;

        private DatumWestClickListener(AlertDialog dialog) {
            dlg = dialog;
        }

        @Override
        public void onClick(View v) {
            dlg.dismiss();
            setWest();
            datumNo = 0;

            saveDatum();
            showToast("NTM (WEST BELT)");

        }
    }

    /**
     * Stores datumNo as plain text, e.g. 0 for west, which loadDatumNo parses on the next start.
     */
    private void saveDatum() {
        File File_datumNo = new File(getFilesDir(), Const.datumNoNTM);
        helper.WriteFile(File_datumNo, "" + datumNo);

    }

    class DatumMidClickListener implements View.OnClickListener {
        private final AlertDialog dlg;

        private DatumMidClickListener(AlertDialog dialog) {
            dlg = dialog;
        }

        @Override
        public void onClick(View v) {
            dlg.dismiss();
            setMid();
            datumNo = 1;

            saveDatum();
            showToast("NTM (MID BELT)");
        }
    }

    class DatumEastClickListener implements View.OnClickListener {
        private final AlertDialog dlg;

        private DatumEastClickListener(AlertDialog dialog) {
            dlg = dialog;
        }

        @Override
        public void onClick(View v) {
            dlg.dismiss();
            setEast();
            datumNo = 2;

            saveDatum();
            showToast("NTM (EAST BELT)");
        }
    }

    /**
     * Index 0 of Const.NTMCode and Const.UTMCode belongs to the west belt, and the chosen NTM code
     * also selects the bounds toLatLon checks. utm_desc is set twice and keeps the second text.
     */
    private void setWest() {
        ntm_desc.setText(datum_west());
        utm_desc.setText("UTM (ZONE 31)");
        utm.setText("UTM (ZONE 31)");
        minna_datum = Const.NTMCode[0];
        utm_zone = Const.UTMCode[0];
        ntm.setText("NTM (WEST BELT)");
        utm_desc.setText("Corresponded UTM zone for NTM (WEST BELT)");

    }

    /**
     * Index 1 of both code arrays is the mid belt.
     */
    private void setMid() {
        utm_desc.setText("UTM (ZONE 32)");
        utm.setText("UTM (ZONE 32)");
        ntm_desc.setText(datum_mid());
        ntm.setText("NTM (MID BELT)");
        minna_datum = Const.NTMCode[1];
        utm_zone = Const.UTMCode[1];
        utm_desc.setText("Corresponded UTM zone for NTM (MID BELT)");


    }

    /**
     * Index 2 of both code arrays is the east belt.
     */
    private void setEast() {
        ntm_desc.setText(datum_east());
        minna_datum = Const.NTMCode[2];
        utm_zone = Const.UTMCode[2];
        ntm.setText("NTM (EAST BELT)");
        utm.setText("UTM (ZONE 33)");
        utm_desc.setText("Corresponded UTM zone for NTM (EAST BELT)");

    }

    /**
     * Restores the last file and section after start-up. restored starts with two entries, but
     * getRecent returns four, and entries 2 and 3 are read only on success, after getRecent has
     * replaced it.
     */
    private class RecentLoadTask extends AsyncTask<String, String, String> {
        String[] restored = new String[]{"", ""};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            recentProgress = (ProgressBar) findViewById(R.id.p);

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                Thread.sleep(1000);

                restored = getRecent();
            } catch (Exception e) {
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            recentProgress.setVisibility(View.GONE);
            if (s != null) {
                showToast("processing error");
            } else {
                // The belt is applied before the fields fill, so labels and EPSG codes match the
                // stored choice.
                loadDatumNo();

                // Only a type text of exactly utm, ntm or wgs fills a section; any other value
                // leaves the screen as initialised.
                if (restored[0].equals("utm")) {
                    getpath = restored[1];
                    utm_easting.setText(restored[2]);
                    utm_northing.setText(restored[3]);
                    path_utm.setText(restored[1]);
                    swap(0, 0);
                    stage = 1;

                }
                if (restored[0].equals("ntm")) {
                    getpath = restored[1];

                    ntm_easting.setText(restored[2]);
                    ntm_northing.setText(restored[3]);
                    path_ntm.setText(restored[1]);
                    swap(1, 0);
                    stage = 2;

                }
                if (restored[0].equals("wgs")) {
                    getpath = restored[1];
                    // As in ReadRecentFileTask, a comma in the longitude text marks D,M,S.
                    if (restored[2].contains(",")) {

                        decDeg = false;
                        dms.setText("DEC");

                    } else {
                        decDeg = true;
                        dms.setText("D.M.S");

                    }

                    lon.setText(restored[2]);
                    lat.setText(restored[3]);


                    path_wgs.setText(restored[1]);
                    swap(2, 0);
                    stage = 3;

                }
            }

        }
    }

    /**
     * Parses the stored belt number and applies it. A missing or blank file keeps the mid-belt
     * default, and a number outside 0 to 2 sets datumNo without changing the codes or labels.
     */
    private void loadDatumNo() {

        File File_datumNo = new File(getFilesDir(), Const.datumNoNTM);
        if (File_datumNo.exists()) {
            String datum = helper.ReadFile(File_datumNo);
            if (!(datum.trim().isEmpty())) {
                datumNo = new Integer(datum.trim());
                if (datumNo == 0) {
                    setWest();

                }
                if (datumNo == 1) {
                    setMid();

                }
                if (datumNo == 2) {
                    setEast();

                }
            }
        }
    }

    /**
     * Returns {section type, path, first column, second column}. Without an active subscription,
     * or when the recent file is missing, the sample lines are loaded instead of the user's file;
     * they are written only where no file is.
     */
    private String[] getRecent() {
        String type = "utm";

        File File_internal = new File(getFilesDir(), Const.internal);
        StringBuilder src, target;
        src = new StringBuilder();
        target = new StringBuilder();
        // The default path stands when the recent file is missing; an existing list supplies its
        // newest entry instead.
        getpath = helper.getPathNigeria("utm", ".txt");
        if (File_internal.exists()) {
            recentList = helper.recentTextList(File_internal);
            // An empty list is seeded with the default path, both in memory and on disk.
            if (recentList.size() == 0) {
                recentList.add(getpath);
                helper.WriteFile(File_internal, getpath);

            } else {
                getpath = recentList.get(0);

            }

        }

        // Only a subscriber gets the file's own lines; everyone else, and every case where the
        // file is gone, gets the sample lines.
        if (new File(getpath).exists()) {

            if (Const.subscribe) {
                type = exists(src, target, type);
            } else {
                non_exists(src, target, File_internal, type);
            }
        } else {
            non_exists(src, target, File_internal, type);
        }

        return new String[]{type, getpath, src.toString().trim(), target.toString().trim()};
    }

    /**
     * Gives two sample UTM lines. When no file is at getpath, it writes them there and makes it the
     * only recent entry, with section type "utm"; an existing file and record stay.
     */
    private void non_exists(StringBuilder src, StringBuilder target, File File_internal, String type) {
        String content = "277745.786,601745.786" + "\n";
        content += "291156.897,601173.889";
        if (!new File(getpath).exists()) {
            helper.WriteFile(new File(getpath), content);
            helper.WriteFile(File_internal, getpath);
            helper.WriteFile(new File(getFilesDir(), Const.whichNTM), type);
        }

        // The path is appended in memory each time, also when the file already existed.
        recentList.add(getpath);

        String[] sp = content.split("\n");

        // Each sample line splits at its comma: the easting goes to src and the northing to
        // target, one per line.
        for (int n = 0; n < sp.length; n++) {
            String[] sp1 = sp[n].split(",");
            src.append(new StringBuffer().append(sp1[0]).append("\n").toString());
            target.append(new StringBuffer().append(sp1[1]).append("\n").toString());

        }
    }

    /**
     * Reads the two columns of a .txt or .csv file through helper.read and of an .xls file through
     * excel.read, then returns the section type stored in Const.whichNTM, or the passed type when
     * that file is absent. Other endings leave both builders empty.
     */
    private String exists(StringBuilder src, StringBuilder target, String type) {
        if (getpath.endsWith(".txt") || getpath.endsWith(".csv")) {
            String[] content = helper.read(new File(getpath));
            src.append(content[0]);
            target.append(content[1]);

        }
        if (getpath.endsWith(".xls")) {
            String[] content = new excel().read(new File(getpath));
            src.append(content[0]);
            target.append(content[1]);

        }
        File File_whichNTM = new File(getFilesDir(), Const.whichNTM);
        if (File_whichNTM.exists()) {
            type = helper.ReadFile(File_whichNTM);
        }
        return type;
    }

    /**
     * Starts ComputeTask; if starting fails, onPostExecute will not run, so the transform icon is
     * re-enabled here.
     */
    private void compute() {

        try {
            compute = new ComputeTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                compute.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                compute.execute();
        } catch (Exception e) {
            menu_convert.setEnabled(true);
            menu_convert.setAlpha(255);
            showToast("processing error");
        }

    }

    /**
     * Converts each point of the input section and gathers results in four builders: sb_x and sb_y
     * for the projected output, sb_latWgs and sb_lonWgs for the geographic output, which for WGS
     * 84 input hold the NTM result instead. Points outside the belt's box are counted in prj and
     * reported in message, but their results are kept.
     */
    private class ComputeTask extends AsyncTask<String, Integer, String> {

        String[] utmResult, result;
        String message = "";
        /**
         * boundX holds the belt edges in degrees (west 2.3 to 6.3, mid 6.3 to 10.3, east 10.3 to
         * 14.3) and boundY the shared 4 to 14 range, the same numbers the belt descriptions show.
         */
        double[] boundX = new double[]{2.3, 6.3, 10.3, 14.3}, boundY = new double[]{4, 14};

        StringBuilder sb_latWgs = new StringBuilder(), sb_lonWgs = new StringBuilder(), sb_x = new StringBuilder(), sb_y = new StringBuilder();
        String[] latWgs = null, lonWgs = null;
        int lng = 0, ltt = 0;

        int prj = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            menu_convert.setEnabled(false);
            menu_convert.setAlpha(130);
            prg.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // In every section, northing or latitude lines go into latWgs and easting or
                // longitude lines into lonWgs.
                if (stage == 1) {
                    String ltts = utm_northing.getText().toString();
                    String lngs = utm_easting.getText().toString();

                    if (ltts.trim().isEmpty()) {
                        ltt = 0;
                    } else if (ltts.contains("\n") == false) {
                        latWgs = new String[1];
                        latWgs[0] = ltts;
                        ltt = 1;
                    } else {
                        latWgs = ltts.split("\n");
                        ltt = latWgs.length;
                    }

                    if (lngs.trim().isEmpty()) {
                        lng = 0;

                    } else if (lngs.contains("\n") == false) {
                        lng = 1;
                        lonWgs = new String[1];
                        lonWgs[0] = lngs;
                    } else {
                        lonWgs = lngs.split("\n");
                        lng = lonWgs.length;

                    }
                }
                if (stage == 2) {
                    String ltts = ntm_northing.getText().toString();
                    String lngs = ntm_easting.getText().toString();

                    if (ltts.trim().isEmpty()) {
                        ltt = 0;
                    } else if (ltts.contains("\n") == false) {
                        latWgs = new String[1];
                        latWgs[0] = ltts;
                        ltt = 1;
                    } else {
                        latWgs = ltts.split("\n");
                        ltt = latWgs.length;
                    }

                    if (lngs.trim().isEmpty()) {
                        lng = 0;

                    } else if (lngs.contains("\n") == false) {
                        lng = 1;
                        lonWgs = new String[1];
                        lonWgs[0] = lngs;
                    } else {
                        lonWgs = lngs.split("\n");
                        lng = lonWgs.length;

                    }
                }
                if (stage == 3) {
                    String ltts = lat.getText().toString();
                    String lngs = lon.getText().toString();

                    if (ltts.trim().isEmpty()) {
                        ltt = 0;
                    } else if (ltts.contains("\n") == false) {
                        latWgs = new String[1];
                        latWgs[0] = ltts;
                        ltt = 1;
                    } else {
                        latWgs = ltts.split("\n");
                        ltt = latWgs.length;
                    }

                    if (lngs.trim().isEmpty()) {
                        lng = 0;

                    } else if (lngs.contains("\n") == false) {
                        lng = 1;
                        lonWgs = new String[1];
                        lonWgs[0] = lngs;
                    } else {
                        lonWgs = lngs.split("\n");
                        lng = lonWgs.length;

                    }

                }
                // Only complete pairs run: with 3 easting lines and 2 northing lines, 2 points are
                // converted.
                if (ltt > lng) {
                    ltt = lng;
                }

                prg.setMax(ltt);

                // Without a subscription the third point (i = 2) stops the task with subscribe, so
                // at most two points are converted.
                for (int i = 0; i < ltt; i++) {
                    if (Const.subscribe == false) {
                        if (i > 1) {
                            return "subscribe";
                        }
                    }
                    publishProgress(new Integer(i));
                    // UTM input: project to NTM, then carry that NTM result on to WGS 84 through
                    // toLatLon.
                    if (stage == 1) {

                        result = transform(false, lonWgs[i], latWgs[i], utm_zone, minna_datum);
                        sb_x.append(new StringBuffer().append(result[0]).append("\n").toString());
                        sb_y.append(new StringBuffer().append(result[1]).append("\n").toString());

                        toLatLon(result, false);
                    }
                    // NTM input: project to UTM, then send the NTM input pair itself to WGS 84.
                    if (stage == 2) {

                        result = transform(false, lonWgs[i], latWgs[i], minna_datum, utm_zone);
                        sb_x.append(new StringBuffer().append(result[0]).append("\n").toString());
                        sb_y.append(new StringBuffer().append(result[1]).append("\n").toString());

                        String srcProject[] = new String[]{lonWgs[i], latWgs[i]};
                        toLatLon(srcProject, false);

                    }

                    // WGS 84 input: a non-null text from fromLatLon stops the whole batch.
                    if (stage == 3) {

                        String m = fromLatLon(latWgs[i], lonWgs[i]);
                        if (m != null) {
                            return m;
                        }
                    }
                }
            } catch (Exception e) {
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            prg.setProgress(values[0]);
        }

        /**
         * Sends one latitude/longitude pair to both the NTM belt and the UTM zone, converting
         * D,M,S input to decimal first with DMS_DEC_CONVERT. The NTM result goes to sb_latWgs and
         * sb_lonWgs, the UTM result to sb_x and sb_y, and the input pair is then only checked
         * against the belt bounds.
         */
        private String fromLatLon(String latWgs, String lonWgs) {
            String latT = latWgs, lonT = lonWgs;
            if (decDeg) {

                result = transform(false, latWgs, lonWgs, "EPSG:4326", minna_datum);

                sb_latWgs.append(new StringBuffer().append(result[0]).append("\n").toString());
                sb_lonWgs.append(new StringBuffer().append(result[1]).append("\n").toString());

                utmResult = transform(false, latWgs, lonWgs, "EPSG:4326", utm_zone);
                sb_x.append(new StringBuffer().append(utmResult[0]).append("\n").toString());
                sb_y.append(new StringBuffer().append(utmResult[1]).append("\n").toString());

            } else {
                latT = DMS_DEC_CONVERT(latWgs);
                lonT = DMS_DEC_CONVERT(lonWgs);
                if (latT.startsWith("err")) {
                    return latT;
                }
                if (lonT.startsWith("err")) {
                    return lonT;
                }

                result = transform(false, latT, lonT, "EPSG:4326", minna_datum);

                sb_latWgs.append(new StringBuffer().append(result[0]).append("\n").toString());
                sb_lonWgs.append(new StringBuffer().append(result[1]).append("\n").toString());

                utmResult = transform(false, latT, lonT, "EPSG:4326", utm_zone);
                sb_x.append(new StringBuffer().append(utmResult[0]).append("\n").toString());
                sb_y.append(new StringBuffer().append(utmResult[1]).append("\n").toString());

            }
            String srcProject[] = new String[]{latT, lonT};
            toLatLon(srcProject, true);
            return null;
        }

        /**
         * With done false the pair is NTM and is first converted to WGS 84 and stored; with done
         * true it is used as given. The first value must then lie between the belt's two boundX
         * edges and the second within 4 to 14, e.g. mid belt needs 6.3 to 10.3. Each miss raises
         * prj and rewrites message, e.g. 2 Projections: Out of bound. An NTM code matching no belt
         * skips the check.
         */
        private void toLatLon(String[] srcProject, boolean done) {

            String[] out = srcProject;
            if (!done) {
                out = transform(true, srcProject[0], srcProject[1], minna_datum, "EPSG:4326");
                sb_latWgs.append(new StringBuffer().append(out[0]).append("\n").toString());
                sb_lonWgs.append(new StringBuffer().append(out[1]).append("\n").toString());

            }
            if (minna_datum.equals(Const.NTMCode[0])) {
                if ((new Double(out[0]) <= boundX[1] && (new Double(out[0]) >= boundX[0] && (new Double(out[1]) <= boundY[1] && new Double(out[1]) >= boundY[0])))) {

                } else {
                    prj = prj + 1;
                    String append = prj > 1 ? "s" : "";
                    message = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(prj).append(" Projection").toString()).append(append).toString()).append(": Out of bound.").toString();
                }
            } else if (minna_datum.equals(Const.NTMCode[1])) {
                if ((new Double(out[0]) <= boundX[2] && (new Double(out[0]) >= boundX[1] && (new Double(out[1]) <= boundY[1] && new Double(out[1]) >= boundY[0])))) {

                } else {
                    prj = prj + 1;
                    String append = prj > 1 ? "s" : "";
                    message = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(prj).append(" Projection").toString()).append(append).toString()).append(": Out of bound.").toString();
                }

            } else if (minna_datum.equals(Const.NTMCode[2])) {
                if ((new Double(out[0]) <= boundX[3] && (new Double(out[0]) >= boundX[2] && (new Double(out[1]) <= boundY[1] && new Double(out[1]) >= boundY[0])))) {

                } else {
                    prj = prj + 1;
                    String append = prj > 1 ? "s" : "";
                    message = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(prj).append(" Projection").toString()).append(append).toString()).append(": Out of bound.").toString();
                }

            }
        }

        /**
         * Errors end early: subscribe opens the premium dialog, a text starting with EPSG means no
         * transform to the target, anything else is a processing error. On success the non-input
         * sections are filled and the bound message is shown or cleared.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                prg.setVisibility(View.GONE);
                menu_convert.setEnabled(true);
                menu_convert.setAlpha(255);
                if (s != null) {
                    if(s.equals("subscribe")){
                        sub_dialog("Oops!! Coordinate transformation for more than two coordinate lines is for premium package.");
                        return;
                    }

                    if (s.startsWith("EPSG")) {
                        showToast("Not possible to transform to target");
                        return;

                    } else {
                        showToast("processing error");
                        return;

                    }

                } else {
                    if (stage == 1) {
                        ntm_easting.setText(sb_x.toString().trim());
                        ntm_northing.setText(sb_y.toString().trim());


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
                    // Non-subscribers reach this only after the points were computed, and get the
                    // premium dialog instead of results.
                    if (stage == 2) {

                        if (Const.subscribe == false) {
                            sub_dialog("Oops!! Transformation from NTM to UTM and WGS 84 is for premium package.");
                            return;
                        }
                        utm_easting.setText(sb_x.toString().trim());
                        utm_northing.setText(sb_y.toString().trim());
                        if (ntm.getText().toString().contains("EAST")) {
                            utm.setText("UTM (ZONE 33)");

                        }
                        if (ntm.getText().toString().contains("MID")) {
                            utm.setText("UTM (ZONE 32)");

                        }
                        if (ntm.getText().toString().contains("WEST")) {
                            utm.setText("UTM (ZONE 31)");

                        }


                    }
                    if (stage == 3) {

                        if (Const.subscribe == false) {
                            sub_dialog("Oops!! Transformation from WGS 84 is for premium package.");
                            return;
                        }
                        ntm_easting.setText(sb_latWgs.toString().trim());
                        ntm_northing.setText(sb_lonWgs.toString().trim());


                        utm_easting.setText(sb_x.toString().trim());
                        utm_northing.setText(sb_y.toString().trim());
                    } else {
                        lat.setText(sb_latWgs.toString().trim());
                        lon.setText(sb_lonWgs.toString().trim());

                        if (decDeg == false) {
                            deg_dms("", true);

                        }

                    }
                    if (message.isEmpty() == false) {
                        wgs_desc.setText(message);

                    } else {
                        wgs_desc.setText("");
                    }
                }
            } catch (Exception e) {
                showToast("Transformation error");
            }
            // Runs after a caught exception too; only the early returns skip it.
            showToast("Sucessfully transformed.");
        }

    }

    /**
     * Parses both values with new Double, so non-numeric text throws NumberFormatException and
     * ends the calling task as an error; the direction flag and EPSG pair go to
     * datum_transformation unchanged.
     */
    private String[] transform(boolean isInverse, String x, String y, String fromEPSG, String toEPSG) {

        return new datum_transformation().start(isInverse, new Double(x), new Double(y), fromEPSG, toEPSG);
    }

    /**
     * Builds the west-belt text with bold labels; the mid and east versions differ only in the
     * longitude range.
     */
    private SpannableStringBuilder datum_west() {
        SpannableStringBuilder sbuilder = new SpannableStringBuilder();

        sbuilder.append(style("WGS boundary: ", new StyleSpan(Typeface.BOLD), 0, "WGS boundary: ".length()));
        sbuilder.append(new StringBuffer().append("2.30°E to 6.30°E And 4.00°N to 14.00°N").append("\n").toString());
        sbuilder.append(style("Ellipsoid: ", new StyleSpan(Typeface.BOLD), 0, "Ellipsoid: ".length()));
        sbuilder.append(new StringBuffer().append("Clarke 1880").append("\n").toString());

        sbuilder.append(style("Datum: ", new StyleSpan(Typeface.BOLD), 0, "Datum: ".length()));
        sbuilder.append("Minna");

        return sbuilder;
    }

    private SpannableStringBuilder datum_mid() {
        SpannableStringBuilder sbuilder = new SpannableStringBuilder();

        sbuilder.append(style("WGS boundary: ", new StyleSpan(Typeface.BOLD), 0, "WGS boundary: ".length()));
        sbuilder.append(new StringBuffer().append("6.30°E to 10.30°E And 4.00°N to 14.00°N").append("\n").toString());
        sbuilder.append(style("Ellipsoid: ", new StyleSpan(Typeface.BOLD), 0, "Ellipsoid: ".length()));
        sbuilder.append(new StringBuffer().append("Clarke 1880").append("\n").toString());

        sbuilder.append(style("Datum: ", new StyleSpan(Typeface.BOLD), 0, "Datum: ".length()));
        sbuilder.append("Minna");

        return sbuilder;
    }

    private SpannableStringBuilder datum_east() {
        SpannableStringBuilder sbuilder = new SpannableStringBuilder();

        sbuilder.append(style("WGS boundary: ", new StyleSpan(Typeface.BOLD), 0, "WGS boundary: ".length()));
        sbuilder.append(new StringBuffer().append("10.30°E to 14.30°E And 4.00°N to 14.00°N").append("\n").toString());
        sbuilder.append(style("Ellipsoid: ", new StyleSpan(Typeface.BOLD), 0, "Ellipsoid: ".length()));
        sbuilder.append(new StringBuffer().append("Clarke 1880").append("\n").toString());

        sbuilder.append(style("Datum: ", new StyleSpan(Typeface.BOLD), 0, "Datum: ".length()));
        sbuilder.append("Minna");

        return sbuilder;
    }

    /**
     * Returns the text with one span from start to end; every caller passes the full length, so
     * the whole label is bold.
     */
    private SpannableString style(String text, StyleSpan style, int start, int end) {
        SpannableString output = new SpannableString(text);
        output.setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return output;
    }

    /**
     * Marks one section as input and the other two as output. pos picks the section (0 UTM, 1 NTM,
     * 2 WGS 84) and which the field to focus (0 easting or longitude, 1 northing or latitude). The
     * input section gets the input border and a dark Input header, the others the output border
     * and a gray Output header.
     */
    private void swap(int pos, int which) {
        if (pos == 0) {

            utm_northing.setBackground(getResources().getDrawable(input_border_color));
            utm_easting.setBackground(getResources().getDrawable(input_border_color));

            if (which == 0) {
                // Keeps the cursor where it was while focus moves to the chosen field.
                Selection.setSelection(utm_easting.getText(), utm_easting.getSelectionStart());
                utm_easting.requestFocus();

            } else {
                Selection.setSelection(utm_northing.getText(), utm_northing.getSelectionStart());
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
        if (pos == 1) {
            utm_northing.setBackground(getResources().getDrawable(output_border_color));
            utm_easting.setBackground(getResources().getDrawable(output_border_color));
            input.setText("Output");
            input.setTextColor(Color.GRAY);

            ntm_northing.setBackground(getResources().getDrawable(input_border_color));
            ntm_easting.setBackground(getResources().getDrawable(input_border_color));

            if (which == 0) {
                Selection.setSelection(ntm_easting.getText(), ntm_easting.getSelectionStart());
                ntm_easting.requestFocus();

            } else {
                Selection.setSelection(ntm_northing.getText(), ntm_northing.getSelectionStart());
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
        if (pos == 2) {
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

            if (which == 0) {
                Selection.setSelection(lon.getText(), lon.getSelectionStart());
                lon.requestFocus();

            } else {
                Selection.setSelection(lat.getText(), lat.getSelectionStart());
                lat.requestFocus();
            }
        }
    }

    /**
     * Cancels a running conversion so its onPostExecute does not run; any error during teardown is
     * ignored.
     */
    private void destroy_compute() {
        try{
            if (compute != null) {
                if (compute.isCancelled() == false) {
                    compute.cancel(true);

                }
            }
        }catch (Exception e){ }
    }

    private void destroy_deg_min() {
        try {
            if (deg_min != null) {
                if (deg_min.isCancelled() == false) {
                    deg_min.cancel(true);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Const.subscribe is static, so it is cleared here and does not carry past this activity; the
     * conversion tasks are cancelled with it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            Const.subscribe = false;
            destroy_compute();
            destroy_deg_min();
        } catch (Exception e) {

        }

    }

    /**
     * The result code says what happened, and the request code, Const.INTENT_WHICH at launch, says
     * which section it concerns. Every recent, pick and save-as result needs a subscription;
     * without one the premium dialog appears and nothing else is done.
     */
    @Override
    protected void onActivityResult(int requestCodeA, int resultCodeA, Intent returnedIntentA) {
        try {
            switch (resultCodeA) {


                case Const.INTENT_RECENT:

                    if (Const.subscribe == false) {
                        sub_dialog("Oops!! Opening recent saved coordinates is for premium package.");
                        return;
                    }

                    // The recent screen returns the list with the chosen path first, and that list
                    // also replaces this screen's own.
                    recentList = returnedIntentA.getStringArrayListExtra("recent");

                    if (requestCodeA == Const.INTENT_UTM) {
                        path_utm.setText(recentList.get(0));

                        getpath = recentList.get(0);

                        readRecentFile(recentList.get(0), "utm");

                    }
                    if (requestCodeA == Const.INTENT_NTM) {
                        path_ntm.setText(recentList.get(0));

                        getpath = recentList.get(0);

                        readRecentFile(recentList.get(0), "ntm");

                    }

                    if (requestCodeA == Const.INTENT_WGS) {
                        path_wgs.setText(recentList.get(0));

                        getpath = recentList.get(0);

                        readRecentFile(recentList.get(0), "wgs");


                    }

                    break;
                // Code 21 is the only place that wires the widgets.
                case 21:
                    initialiseWidget();
                    break;
                case Const.INTENT_SAVETXTAS:
                    if (Const.subscribe == false) {
                        sub_dialog("Oops!! Saving coordinates is for premium package.");
                        return;
                    }

                    // Save as text leaves the path label and getpath to SaveFileTask, which sets
                    // them when it ends; the csv and xls cases set them before saving.
                    if (requestCodeA == Const.INTENT_UTM) {

                        saving(returnedIntentA.getStringExtra("saveAs"), "utm", "txt", new StringBuffer().append(new StringBuffer().append(utm_easting.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(utm_northing.getText().toString()).toString());

                    }
                    if (requestCodeA == Const.INTENT_NTM) {

                        saving(returnedIntentA.getStringExtra("saveAs"), "ntm", "txt", new StringBuffer().append(new StringBuffer().append(ntm_easting.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(ntm_northing.getText().toString()).toString());

                    }
                    if (requestCodeA == Const.INTENT_WGS) {

                        saving(returnedIntentA.getStringExtra("saveAs"), "wgs", "txt", new StringBuffer().append(new StringBuffer().append(lon.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(lat.getText().toString()).toString());

                    }

                    break;

                case Const.INTENT_SAVECSVAS:
                    if (Const.subscribe == false) {
                        sub_dialog("Oops!! Saving coordinates is for premium package.");
                        return;
                    }


                    if (requestCodeA == Const.INTENT_UTM) {

                        String path = returnedIntentA.getStringExtra("saveAs");

                        path_utm.setText(path);

                        getpath = path;

                        saving(getpath, "utm", "csv", new StringBuffer().append(new StringBuffer().append(utm_easting.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(utm_northing.getText().toString()).toString());

                    }
                    if (requestCodeA == Const.INTENT_NTM) {
                        String path = returnedIntentA.getStringExtra("saveAs");

                        path_ntm.setText(path);

                        getpath = path;

                        saving(getpath, "ntm", "csv", new StringBuffer().append(new StringBuffer().append(ntm_easting.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(ntm_northing.getText().toString()).toString());

                    }
                    if (requestCodeA == Const.INTENT_WGS) {

                        String path = returnedIntentA.getStringExtra("saveAs");

                        path_wgs.setText(path);

                        getpath = path;

                        saving(getpath, "wgs", "csv", new StringBuffer().append(new StringBuffer().append(lon.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(lat.getText().toString()).toString());

                    }

                    break;
                // The picked file is read into the section named by the request code.
                case Const.INTENT_PICK:
                    if (Const.subscribe == false) {
                        sub_dialog("Oops!! Opening or importing coordinates is for premium package.");
                        return;
                    }


                    String path = returnedIntentA.getStringExtra("pick");

                    if (requestCodeA == Const.INTENT_UTM) {
                        readRecentFile(path, "utm");

                    }
                    if (requestCodeA == Const.INTENT_NTM) {
                        readRecentFile(path, "ntm");

                    }
                    if (requestCodeA == Const.INTENT_WGS) {
                        readRecentFile(path, "wgs");
                    }
                    break;

                case Const.INTENT_SAVEEXCELAS:
                    if (Const.subscribe == false) {
                        sub_dialog("Oops!! Saving coordinates to is for premium package.");
                        return;
                    }


                    if (requestCodeA == Const.INTENT_UTM) {

                        String saveAs = returnedIntentA.getStringExtra("saveAs");

                        path_utm.setText(saveAs);

                        getpath = saveAs;

                        saving(getpath, "utm", "xls", new StringBuffer().append(new StringBuffer().append(utm_easting.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(utm_northing.getText().toString()).toString());

                    }
                    if (requestCodeA == Const.INTENT_NTM) {
                        String saveAs = returnedIntentA.getStringExtra("saveAs");
                        path_ntm.setText(saveAs);

                        getpath = saveAs;

                        saving(getpath, "ntm", "xls", new StringBuffer().append(new StringBuffer().append(ntm_easting.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(ntm_northing.getText().toString()).toString());

                    }
                    if (requestCodeA == Const.INTENT_WGS) {

                        String saveAs = returnedIntentA.getStringExtra("saveAs");

                        path_wgs.setText(saveAs);

                        getpath = saveAs;

                        saving(getpath, "wgs", "xls", new StringBuffer().append(new StringBuffer().append(lon.getText().toString()).append("COORDSEPDEMUPDATEDEMSCOORDSEP").toString()).append(lat.getText().toString()).toString());


                    }

                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            showToast("error in fectching activity result");
        }

    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }


    /**
     * Lists the subscription packages the user does not hold yet, then shows the purchase dialog.
     * Each title is cut before its first (, e.g. Premium (App) becomes Premium plus a space; a
     * title without ( makes substring throw, which stops the loop with only the packages listed so
     * far. st keeps each listed package's index in Const.licenseKeyPkgs so a list position maps
     * back to its key.
     */
    private class skuDetails extends AsyncTask<String, String, String> {

        String error = "";

        @Override
        protected void onPreExecute() {
            // Fresh list, adapter and index map on every run, so a repeated load shows no old
            // rows.
            prgrs.setVisibility(View.VISIBLE);
            newArrayCat = new ArrayList<>();

            adapter = new purchase_adapter(MultipleConvert.this, newArrayCat);
            st = new ArrayList<>();
            which = -1;

            super.onPreExecute();
        }

        @Override
        protected void onCancelled(String s) {
            alertDialog.dismiss();

            super.onCancelled(s);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {


                for (int i = 0; i < Const.licenseKeyPkgs.length; i++) {

                    if (bp.isSubscribed(Const.licenseKeyPkgs[i]) == false) {
                        SkuDetails ski = bp.getSubscriptionListingDetails(Const.licenseKeyPkgs[i]);
                        String sku = ski.title;
                        int cuttingIndex = sku.indexOf("(");
                        sku = sku.substring(0, cuttingIndex);
                        String price = ski.priceText;
                        String msg = ski.description;
                        st.add(new Integer(i));


                        purchase_model model = new purchase_model(price, sku, msg, R.drawable.appicon);
                        newArrayCat.add(model);
                    }
                }
            } catch (Exception e) {
                error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            prgrs.setVisibility(View.GONE);
            subscriptionDialogLayout();
            super.onPostExecute(s);
        }

        /**
         * Both cancel helpers stop this load with cancel(true), after which AsyncTask calls
         * onCancelled instead of onPostExecute.
         */
        class CancelTaskClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                cancel(true);
            }
        }

        class CancelTaskDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel(true);
            }
        }
    }

    /**
     * Backing list of the purchase adapter, rebuilt by skuDetails.
     */
    private ArrayList<purchase_model> newArrayCat;
    private purchase_adapter adapter;
    /**
     * Position of the package last tapped, -1 before any tap.
     */
    private int which = -1;

    /**
     * Shows one row per package with price, name, description, icon and a buy button.
     */
    private class purchase_adapter extends ArrayAdapter<purchase_model> {
        public purchase_adapter(Context context, ArrayList<purchase_model> users) {
            super(context, R.layout.purchase_layout, users);
        }

        private class ViewHolder {
            TextView tv_price;
            TextView tv_name;
            TextView tv_detail;
            ImageView tv_img;
            Button bt;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final purchase_model user = getItem(position);
            final ViewHolder viewHolder;

            // Reuses a recycled row's ViewHolder from its tag instead of looking the views up
            // again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.purchase_layout, parent, false);
                viewHolder.bt = (Button) convertView.findViewById(R.id.tvDetail);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.r);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.folder);
                viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.photo);
                viewHolder.tv_img = (ImageView) convertView.findViewById(R.id.tvPlan);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.tv_price.setText(user.getPrice());
            viewHolder.tv_name.setText(user.getName());
            viewHolder.tv_detail.setText(user.getDetail());
            viewHolder.tv_img.setImageResource(user.getPhoto());
            // A new listener per binding holds this row's position, so a recycled row buys the
            // package it now shows.
            viewHolder.bt.setOnClickListener(new PurchaseItemClickListener(position));

            return convertView;
        }

        /**
         * Closes the dialog, records the position and starts the purchase for the key that st maps
         * this position to.
         */
        class PurchaseItemClickListener implements View.OnClickListener {
            private final int position;

            private PurchaseItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                which = position;
                bp.subscribe(MultipleConvert.this, Const.licenseKeyPkgs[st.get(position).intValue()]);
            }
        }
    }


    /**
     * Shows the package list from skuDetails in a full-width dialog at the bottom. The light theme
     * uses coloured HTML in title and message, and Html.fromHtml takes a mode flag from API 24 (N)
     * on. Errors are ignored.
     */
    private void subscriptionDialogLayout() {
        try {

            alertDialog = new AlertDialog.Builder(MultipleConvert.this).create();

            alertDialog.setCancelable(true);

            String title = "Subscription",
                    ypurchase = "Your purchase";
            int backg = R.drawable.purchase_style;
            if (theme.equals("light")) {
                backg = R.drawable.purchase_style_light;
                title = "<font color=\"yellow\">Subscription</font>";
                ypurchase = "<font color=\"black\">Your purchase</font>";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                alertDialog.setTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                alertDialog.setTitle(Html.fromHtml(title));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                alertDialog.setMessage(Html.fromHtml(ypurchase, Html.FROM_HTML_MODE_LEGACY));
            } else {
                alertDialog.setMessage(Html.fromHtml(ypurchase));
            }


            LayoutInflater inflaterq = this.getLayoutInflater();
            View dialogView = inflaterq.inflate(R.layout.purchase, null);
            alertDialog.setView(dialogView);
            dialogView.setBackgroundResource(backg);

            ListView lv = (ListView) dialogView.findViewById(R.id.users_list);

            lv.setAdapter(adapter);


            Button btPurchase = (Button) dialogView.findViewById(R.id.btPurchase);
            btPurchase.setOnClickListener(new PurchaseButtonClickListener());

            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception ignored) {
        }
    }

    /**
     * The dialog's purchase button only closes it; buying starts from a row's button.
     */
    class PurchaseButtonClickListener implements View.OnClickListener {
        private PurchaseButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            alertDialog.dismiss();

        }
    }


    private void sub_dialog(String message) {
        helper.sub_dialog(message);
    }

    /**
     * Runs the subscription check at once when storage access is already granted; otherwise the
     * request's result reaches action with post_permission 0, which runs the same check.
     */
    private void permission() {
        helper = new object(this);
        if (checkAndRequestPermissions()) {
            helper.checkSub(this, "check_sub");
        }
    }

    class DialogDismissClickListener implements View.OnClickListener {
        private DialogDismissClickListener() {
        }

        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
        }
    }

    /**
     * Closes both the dialog it was built with and alertDialog, then loads the packages.
     */
    class DialogSubscribeClickListener implements DialogInterface.OnClickListener {
        private final AlertDialog dialog;

        private DialogSubscribeClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface di, int i) {
            dialog.dismiss();
            alertDialog.dismiss();
            new skuDetails().execute();
        }
    }

    class CancelDialogClickListener implements DialogInterface.OnClickListener {
        CancelDialogClickListener() {
        }

        @Override
        public void onClick(DialogInterface di, int i) {
            alertDialog.dismiss();
        }
    }

    class DismissDialogClickListener implements DialogInterface.OnClickListener {
        DismissDialogClickListener() {
        }

        @Override
        public void onClick(DialogInterface di, int i) {
            di.dismiss();
        }
    }

    ArrayList<Integer> st;
    private BillingProcessor bp;
    private ProgressBar prgrs;

    /**
     * Builds the package prompt, which cannot be cancelled and closes only through its buttons. It
     * also creates and initialises the billing processor that skuDetails and the purchase rows
     * use; its handler gets before, not initialise, so initialisation does not open this prompt
     * again.
     */
    private void subscriptionDialogLayout1() {
        try {
            alertDialog = new AlertDialog.Builder(MultipleConvert.this).create();

            alertDialog.setCancelable(false);

            LayoutInflater inflaterq = this.getLayoutInflater();
            View dialogView = inflaterq.inflate(R.layout.subscription1, null);
            alertDialog.setView(dialogView);

            String btColor = "";
            int paysColor = Color.BLACK;
            if (theme.equals("dark")) {
                btColor = "#000000";

            } else {
                btColor = "#000000";
                paysColor = Color.WHITE;
            }
            String title = "<b><font color=" + btColor + ">" + "Subscription packages available" + "</font>";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                alertDialog.setTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                alertDialog.setTitle(Html.fromHtml(title));
            }

            Button btSubscribe = (Button) dialogView.findViewById(R.id.btSubscribe);
            int backg = R.drawable.subscribe_style;
            if (theme.equals("light")) {

                backg = R.drawable.subscribe_style1_light;
                btSubscribe.setTextColor(paysColor);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btSubscribe.setBackground(getResources().getDrawable(backg, getTheme()));

            } else {
                btSubscribe.setBackground(getResources().getDrawable(backg));

            }


            btSubscribe.setOnClickListener(new SubscribeClickListener());
            backg = R.drawable.subscribe_style;
            Button btClose = (Button) dialogView.findViewById(R.id.btClose);
            if (theme.equals("light")) {
                btSubscribe.setTextColor(paysColor);

                backg = R.drawable.subscribe_style1_light;
            }
            btClose.setOnClickListener(new CloseDialogClickListener());
            btClose.setOnClickListener(new CloseDialogClickListener());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btClose.setBackground(getResources().getDrawable(backg, getTheme()));

            } else {
                btClose.setBackground(getResources().getDrawable(backg));

            }


            // prgrs comes from this prompt's layout, so skuDetails needs this prompt built first
            // to show progress.
            prgrs = (ProgressBar) dialogView.findViewById(R.id.prgrs);
            bp = new BillingProcessor(this, Const.licenseKey, new BillingHandler("before"));
            bp.initialize();

            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);

        } catch (Exception e) {
            showToast("error");
        }
    }

    /**
     * Closes the dialog and reruns the subscription check through helper.
     */
    class BillingDialogClickListener implements DialogInterface.OnClickListener {
        BillingDialogClickListener() {
        }

        @Override
        public void onClick(DialogInterface di, int i) {
            alertDialog.dismiss();
            helper.checkSub(MultipleConvert.this, "billing dialog");
        }
    }

    /**
     * Closes the dialog and loads the packages again.
     */
    class SubscribeRetryClickListener implements View.OnClickListener {
        SubscribeRetryClickListener() {
        }

        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
            new skuDetails().execute();
        }
    }

    class CloseDialogClickListener implements View.OnClickListener {
        CloseDialogClickListener() {
        }

        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
        }
    }

    class SubscribeClickListener implements View.OnClickListener {
        SubscribeClickListener() {
        }

        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
            new skuDetails().execute();
        }
    }

    /**
     * Only onBillingInitialized acts, and only for the initialise tag, where it opens the package
     * prompt; the other callbacks are empty.
     */
    private class BillingHandler implements BillingProcessor.IBillingHandler {
        private final String data;

        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onProductPurchased(String str, TransactionDetails transactionDetails) {
        }

        BillingHandler(String str) {
            this.data = str;
        }

        @Override
        public void onBillingInitialized() {
            if (data.equals("initialise")) {
                subscriptionDialogLayout1();
            }
        }

        @Override
        public void onBillingError(int i, Throwable th) {
        }

    }

}
