/*
 * Runs a screen that converts coordinates between three systems: UTM (easting, northing, zone),
 * WGS84 (longitude, latitude) and NTM (easting, northing). The field `ut` selects the active
 * system, which decides which path field, default file and request code the recent-file, open and
 * save actions use. Popup menus send every action through onMenuItemClick. Saving requires granted
 * permissions and `Const.subscribe`, then joins the active fields with a separator token and
 * passes them to `saving`. `obj` supplies paths, dialogs and subscription checks, so permission()
 * must run before any menu action; onDestroy cancels the background work.
 */
package pelraro.survey.ntm_utm;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MultipleConvertWorld extends AppCompatActivity
        implements View.OnClickListener,PopupMenu.OnMenuItemClickListener{
  /**
   * `ut` is 1 for UTM, 2 for WGS84 and anything above 2 for NTM; these map to request codes 12, 14
   * and 13 in recentIntent, open and save.
   */
  private int post_permission=0,ut=1;
  private TextView ntm;
  private EditText utm_easting, utm_northing,ntm_easting, ntm_northing,utmzone, lon, lat;
  private TextView input, output, output1, path_ntm, path_utm, path_wgs;
  /**
   * Holds the last path worked out by recentIntent, open or save, and is shared between them.
   */
  private String getpath;
  /**
   * Index into R.array.datumDetails that changeDatum reads.
   */
  private int datumNo;
  /**
   * Holds this default until changeDatum replaces it with the third part of the chosen datum
   * entry.
   */
  private String ntmcode="EPSG:26392";
  /**
   * Drawable resource ids that swap uses to mark input fields apart from output fields.
   */
  private int input_border_color, output_border_color;
  /**
   * Assigned only in permission(); every path, dialog and subscription call goes through it.
   */
  private object obj;
  /**
   * Background tasks; onDestroy cancels compute and deg_min.
   */
  private AsyncTask<String, String, String> saving;
  private AsyncTask<String, Integer, String> compute;
  private AsyncTask<Void, Integer, String> deg_min;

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

        Double dec = deg + min / 60 + sec / 3600;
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
   * Fills the active system's path field from obj.getPathWorld when it is empty, writes `getpath`
   * back into that field, then opens the recent-files screen for a result. The request code (12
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
        }
        path_utm.setText(getpath);
        requestCode = 12;
      }
      if (ut == 2) {
        if (path_wgs.getText().toString().trim().isEmpty()) {
          getpath = obj.getPathWorld(Const.wgs, ".txt");
        }
        path_wgs.setText(getpath);
        requestCode = 14;
      }
      if (ut > 2) {
        if (path_ntm.getText().toString().trim().isEmpty()) {
          getpath = obj.getPathWorld(Const.ntm, ".txt");
        }
        path_ntm.setText(getpath);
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
          Const.INTENT_WHICH = 12;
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

        // WGS84 records for xls and csv carry only longitude and latitude. The txt record adds the
        // literal "empty" as a third field. Any other extension saves nothing.
        if (ut == 2) {

          Const.INTENT_WHICH = 14;
          getpath = path_wgs.getText().toString();
          if (getpath.trim().isEmpty()) {
            getpath = obj.getPathWorld(Const.wgs, ".txt");
            path_wgs.setText(getpath);
          }
          if (getpath.endsWith(".xls")) {
            saving(getpath, Const.wgs, "xls", new
                    StringBuffer().append(lon.getText().toString()).append("VLONNDEMUPDATEDEMSVLONN")
                    .append(lat.getText().toString())
                    .toString());
          }
          if (getpath.endsWith(".csv")) {
            saving(getpath, Const.wgs, "csv", new
                    StringBuffer().append(lon.getText().toString()).append("VLONNDEMUPDATEDEMSVLONN")
                    .append(lat.getText().toString())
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
          Const.INTENT_WHICH = 13;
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
}
