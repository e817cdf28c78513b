/*
 * An activity that edits one saved datum conversion, with a theme and layout taken from Theme.txt.
 * It fills its fields from the "conversion" string-array extra. A button starts a datum picker,
 * and that picker's result replaces the datum number and name. Another button previews the current
 * values in a dialog. Saving packs every field into one delimited string, returns it under result
 * code Const.INTENT_DATUM and finishes the activity.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class savedConversionDatumDlg extends AppCompatActivity {
    private EditText datumName, utmDesc, datumOrigin, ellipsoid, UtmName, utmZone, lat_from, lat_to, lon_from, lon_to;
    private Switch sw;
    private Button datum_select, save, view, cancel;
    /**
     * Starts at the default. It is replaced by saved[2] or by the picker's result, and it is
     * passed to the picker and into the saved string.
     */
    private int datumNo = Const.defaultDatumNo;
    private String datumAbbrev;
    private String scope="";
    private String theme;
    /**
     * Set only when the intent carries a saved array. view() loads the preview icon from this
     * path.
     */
    private File img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");

        try {
            setThemes(savedInstanceState);
                // Keeps the soft keyboard hidden when the form opens.
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            this.initialise();

        } catch (Exception e) {
            showToast("initialisation error");
        }

    }

    /**
     * setTheme has to run before super.onCreate and setContentView for the theme to apply, which
     * is why both calls happen here. A missing file means dark, and any content other than exactly
     * "dark" selects the light theme and layout.
     */
    private void setThemes(Bundle savedInstanceState) {
        theme = "dark";
        File ThemeFile = new File(getFilesDir(), "Theme.txt");
        if (ThemeFile.exists()) {
            theme = new object(this).ReadFile(ThemeFile);
        }
        if (theme.equals("dark")) {
            setTheme(R.style.AppTheme);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.savedconversiondlgdatum);
        } else {
            setTheme(R.style.AppTheme1);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.savedconversiondlgdatum1);
        }
    }

    private void initialise() {

        try {
            // Expected layout: 0 abbreviation, 1 scope, 2 datum number as a decimal string, 3–8
            // the text fields, 9 the switch state, 10 four comma-separated coordinates, 11 an
            // image path.
            String[] saved = getIntent().getStringArrayExtra("conversion");
            datumName = (EditText) this.findViewById(R.id.datum_name);
            datumOrigin = (EditText) this.findViewById(R.id.datum_origin);

            ellipsoid = (EditText) this.findViewById(R.id.datum_elipsoid);
            utmDesc = (EditText) this.findViewById(R.id.utm_desc);
            UtmName = (EditText) this.findViewById(R.id.utm_name);
            utmZone = (EditText) this.findViewById(R.id.utm_zone);
            lat_from = (EditText) this.findViewById(R.id.lat_from);
            lat_to = (EditText) this.findViewById(R.id.lat_to);
            lon_from = (EditText) this.findViewById(R.id.lon_from);
            lon_to = (EditText) this.findViewById(R.id.lon_to);
            datum_select = (Button) this.findViewById(R.id.datum_select);
            datum_select.setOnClickListener(new DatumSelectListener());
            sw = (Switch) this.findViewById(R.id.put);
            sw.setOnCheckedChangeListener(new BoundaryCheckListener());
            save = (Button) this.findViewById(R.id.save);
            save.setOnClickListener(new SaveListener());
            view = (Button) this.findViewById(R.id.view);
            view.setOnClickListener(new ViewListener());
            cancel = (Button) this.findViewById(R.id.cancel);
            cancel.setOnClickListener(new CancelListener());

            if(saved!=null) {
                datumAbbrev=saved[0];
                scope=saved[1];
                // A non-numeric value throws here. The catch below then shows the message, and the
                // later fields stay blank.
                datumNo=new Integer(saved[2]);
                datumName.setText(saved[3]);
                datumOrigin.setText(saved[4]);
                ellipsoid.setText(saved[5]);
                UtmName.setText(saved[6]);
                utmZone.setText(saved[7]);
                utmDesc.setText(saved[8]);
                // new Boolean(String) is true only for "true", in any case. setChecked fires the
                // listener only when the state changes, so the label is also set explicitly here.
                sw.setChecked(new Boolean(saved[9]));
                if(new Boolean(saved[9])){
                    sw.setText("boundary projection check ON");
                }else{
                    sw.setText("boundary projection check OFF");
                }
                // Coordinate order is lat_from, lat_to, lon_from, lon_to. For example,
                // "1.5,2.5,30,31" gives lat_to 2.5 and lon_from 30. Fewer than four parts throws,
                // and the catch below handles it.
                String[] coords=saved[10].split(",");
                img=new File(saved[11]);
                lat_from.setText(coords[0]);
                lat_to.setText(coords[1]);
                lon_from.setText(coords[2]);
                lon_to.setText(coords[3]);
            }

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code, not the request code, so the picker must return
        // Const.INTENT_DATUM. Any other result leaves the fields untouched.
        switch (resultCode) {
            case Const.INTENT_DATUM:
                datumNo = new Integer(data.getStringExtra("datum intent").trim());
                String[] details = getResources().getStringArray(R.array.datumDetails);
                // The returned index picks an entry in R.array.datumDetails. Its second "bc-ul-bc"
                // part becomes the name: for "3", details[3] is split and split[1] is shown.
                String[] split = details[new Integer(data.getStringExtra("datum intent"))].split("bc-ul-bc");
                datumName.setText(split[1]);

                break;

            default:

                break;
        }

    }

    class DatumSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Class<?> opener = null;
            try {
                // The picker is looked up by name at run time, and a failed lookup is rethrown as
                // an error.
                opener = Class.forName("pelraro.survey.ntm_utm.datum_activity");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            Intent intent = new Intent(savedConversionDatumDlg.this, opener);
            intent.putExtra("datum intent", datumNo + "");
            // The current datum number is sent so the picker knows the present choice.
            startActivityForResult(intent, 1);
        }
    }

    class BoundaryCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (!b) {
                sw.setText("boundary projection check OFF");
            } else {
                sw.setText("boundary projection check ON");
            }
        }
    }

    class SaveListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
           getData();
        }
    }

    class ViewListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            view();
        }
    }

    class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
           finish();
        }
    }

    /**
     * The preview uses the values currently in the form, not the ones originally passed in. The
     * light layout replaces the dark one when the theme isn't "dark".
     */
    private void view() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.main2, null);
            if (!theme.equals("dark")) {
                view = inflater.inflate(R.layout.main2_light, null);
            }
            TextView NscopeAbbrev = (TextView) view.findViewById(R.id.scope_abbrev);
            TextView NScopeBrac = (TextView) view.findViewById(R.id.scope_brac);
            TextView Ntm = (TextView) view.findViewById(R.id.ntm);
            TextView Ntmdesc = (TextView) view.findViewById(R.id.ntm_desc);
            TextView Utm = (TextView) view.findViewById(R.id.utm);
            TextView Utmdesc = (TextView) view.findViewById(R.id.utm_desc);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.p);
            progress.setVisibility(View.GONE);
            CircleImageView icon = (CircleImageView) view.findViewById(R.id.ntmicon);
            String uri = Uri.fromFile(img).toString();
            // With disk caching off and the memory cache skipped, the icon is reloaded from the
            // file each time, so a changed image at the same path shows up.
            Glide.with(this).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(icon);

            NscopeAbbrev.setText(datumAbbrev);
            // Shows the scope in brackets, e.g. "(x)".
            NScopeBrac.setText(new StringBuffer().append("(").append(scope).append(")").toString());
            Ntm.setText(datumName.getText().toString());
            Utm.setText(UtmName.getText().toString());
            // With the check on, the description reads "lon_from to lon_to And lat_from to
            // lat_to", followed by the ellipsoid and datum origin lines. With it off, the
            // description is empty.
            if (sw.isChecked()) {
                Ntmdesc.setText(span(new StringBuffer().append(lon_from.getText().toString()).append(" to ").append(lon_to.getText().toString()).append(" And ").append(lat_from.getText().toString()).append(" to ").append(lat_to.getText().toString()).toString(), ellipsoid.getText().toString(), datumOrigin.getText().toString()));
            } else {
                Ntmdesc.setText("");
            }
            Utmdesc.setText(utmDesc.getText().toString());
            alert.setCancelable(true).setView(view);
            AlertDialog a = alert.create();
            a.show();
        } catch (Exception e) {
            showToast("viewing error");
        }
    }

    /**
     * Applies the span over characters start up to end. EXCLUSIVE_EXCLUSIVE keeps text later
     * inserted at either edge unstyled.
     */
    private SpannableString style(String text, StyleSpan bold, int start, int end) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(bold, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Builds three lines, each a bold label followed by its plain value, with no newline after the
     * datum origin. For example: "WGS boundary: 30 to 31 And 1.5 to 2.5", "Ellipsoid: E", "Datum:
     * D".
     */
    private SpannableStringBuilder span(String boundary, String ellipsoid, String datumorigin) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String first = "WGS boundary: ";
        String second = boundary;
        String third = "Ellipsoid: ";
        String fourth = ellipsoid;
        String fifth = "Datum: ";
        String sixth = datumorigin;
        SpannableString bold = style(first, new StyleSpan(Typeface.BOLD), 0, first.length());
        SpannableString bold2 = style(third, new StyleSpan(Typeface.BOLD), 0, third.length());
        SpannableString bold3 = style(fifth, new StyleSpan(Typeface.BOLD), 0, fifth.length());
        builder.append(bold);
        builder.append(new StringBuffer().append(second).append("\n").toString());
        builder.append(bold2);
        builder.append(new StringBuffer().append(fourth).append("\n").toString());
        builder.append(bold3);
        builder.append(sixth);

        return builder;
    }
    private void getData(){
        // The field order is datumNo, name, origin, ellipsoid, UTM name, zone, description, switch
        // as "true"/"false", then lat_from,lat_to,lon_from,lon_to joined by commas. The fixed
        // separator sits between fields, and the receiver must split on it. The abbreviation,
        // scope and image path aren't included.
        String data=new StringBuffer().append(datumNo).append("VLONNDEMDATUMDIVEMSVLONN").append(datumName.getText().toString()).append("VLONNDEMDATUMDIVEMSVLONN").append(datumOrigin.getText().toString()).append("VLONNDEMDATUMDIVEMSVLONN").append(ellipsoid.getText().toString()).append("VLONNDEMDATUMDIVEMSVLONN").append(UtmName.getText().toString()).append("VLONNDEMDATUMDIVEMSVLONN").append(utmZone.getText().toString()).append("VLONNDEMDATUMDIVEMSVLONN").append(utmDesc.getText().toString()).append("VLONNDEMDATUMDIVEMSVLONN").append(sw.isChecked()).append("VLONNDEMDATUMDIVEMSVLONN").append(lat_from.getText().toString()).append(",").append(lat_to.getText().toString()).append(",").append(lon_from.getText().toString()).append(",").append(lon_to.getText().toString()).toString();
        Intent intent = new Intent();intent.putExtra("datum intent",data);
        // The caller identifies the saved data by this result code and reads it from the "datum
        // intent" extra.
        setResult(Const.INTENT_DATUM,intent);
        finish();
    }
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Going back finishes without setting a result, so the caller gets the default cancelled
     * result and no data.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
