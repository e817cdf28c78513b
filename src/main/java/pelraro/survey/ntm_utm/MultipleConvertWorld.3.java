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
package pelraro.survey.ntm_utm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * One activity holds three coordinate field groups: UTM easting, northing and zone, NTM easting
 * and northing, and WGS latitude and longitude. Request code 12 always means the UTM group, 13 the
 * NTM group and 14 the WGS group, in every result branch below.
 */
public class MultipleConvertWorld extends AppCompatActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    private EditText lat,lon;
    /**
     * Helper whose WriteFile and checkSub calls persist the chosen datum and start the
     * subscription check; it must be set before a datum result or billing click arrives.
     */
    private object obj;

    /**
     * Datum index parsed from the datum screen's result and written to datumWORLD.txt.
     */
    private int  datumNo;
private TextView dms,path_utm, path_wgs, path_ntm;
private EditText ntm_northing,ntm_easting,utm_northing,utm_easting,utmzone;
    private String whichDatum="utm";
private ArrayList<String> recentList;
    private ProgressBar prgDeg;
    /**
     * EPSG coordinate reference identifier used for the NTM side.
     */
    private String ntmcode="EPSG:26392";
    private ImageView menu_convert;
    private ProgressBar prg;
    private AlertDialog alertDialog;
    /**
     * Path of the file most recently opened or saved through these results, shared by the save and
     * recent branches.
     */
    private String getpath;
    /**
     * Handle to a background save task, typed with String parameters, progress and result.
     */
    private AsyncTask<String, String, String> saving;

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
                case 7:
                    try
                    {
                        // Premium gate; without a subscription no file is read and only the
                        // upgrade dialog is shown.
                        if(Const.subscribe)
                        {

                            String fff = intent.getStringExtra("pick");


                            if(requestCode==12)
                            {
                                readRecentFile(fff,-2);


                            }
                            if(requestCode==14)
                            {
                                readRecentFile(fff,-1);


                            }
                            if(requestCode==13)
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
                case 8:
                    try
                    {
                        if(Const.subscribe)
                        {

                            if(requestCode==12)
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
                            if(requestCode==13)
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
                            if(requestCode==14)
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
                case 9:

                    try
                    {
                        if(Const.subscribe)
                        {

                            if(requestCode==12)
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


                            if(requestCode==14)
                            {
                                String output = intent.getStringExtra("saveAs");
                                saving(output,Const.wgs,"txt", new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                                lon.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(lat.getText().toString())).
                                                append("VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());
                            }

                            if(requestCode==13)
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
                case 11:
                    try
                    {
                        if(Const.subscribe)
                        {
                            if(requestCode==12)
                            {
                                String savingpath = intent.getStringExtra("saveAs");
                                path_utm.setText(savingpath);
                                getpath = savingpath;
                                saving(getpath, Const.utm, "csv", new StringBuffer().append(new StringBuffer().append
                                        (utm_easting.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(utm_northing.getText().toString()+"VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());


                            }

                            if(requestCode==14)
                            {
                                String savingpath = intent.getStringExtra("saveAs");
                                path_wgs.setText(savingpath);
                                getpath = savingpath;
                                saving(getpath,Const.wgs,"csv", new StringBuffer().
                                        append(new StringBuffer().append
                                                (lon.getText().toString()+"VLONNDEMUPDATEDEMSVLONN").append(lat.getText().toString()+"VLONNDEMUPDATEDEMSVLONN")).
                                        append(utmzone.getText().toString().trim()).toString());


                            }
                            if(requestCode==13)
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
                case 15:
                    try
                    {
                        if(Const.subscribe)
                        {

                            // An empty list makes get(0) throw and a missing extra gives null;
                            // both are caught below and shown as a toast.
                            recentList = intent.getStringArrayListExtra("recent");
                            if(requestCode==12)
                            {
                                path_utm.setText(recentList.get(0));
                                getpath = recentList.get(0);
                                readRecentFile(recentList.get(0),-2);


                            }
                            if(requestCode==14)
                            {
                                path_wgs.setText(recentList.get(0));
                                getpath = recentList.get(0);
                                readRecentFile(recentList.get(0),-1);


                            }
                            if(requestCode==13)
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
                case 16:
                    try
                    {

                        String datum_list = intent.getStringExtra("datum intent");

                        datumNo = new Integer(datum_list);
                        // The datum is saved as text, for example 3 becomes "3", in datumWORLD.txt
                        // in app-private storage, so it is written before changeDatum applies it.
                        obj.WriteFile(new File(getFilesDir(), "datumWORLD.txt"), "" + datumNo);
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
     * Positive button runs action(); negative button closes the activity with finish(); any other
     * button does nothing.
     */
    class ExitOrActionDialogListener implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    action();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
finish();
                    break;
            }
        }
    }

    /**
     * Any button closes the stored alertDialog and then starts the subscription check tagged
     * "billing dialog"; alertDialog must already hold the shown dialog or the dismiss call fails.
     */
    class BillingDialogListener implements DialogInterface.OnClickListener{


        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
            obj.checkSub(MultipleConvertWorld.this,"billing dialog");
        }

        /**
         * The clicked view's id is used as the index into image_billing_back; the next-button time
         * is set three past it, so id 2 gives index 2 and time 5, and the image loads in mode 1.
         */
        class BillingPrevImageClickListener implements View.OnClickListener
        {

            @Override
            public void onClick(View v)
            {
                    current_billing_image=0;
                    current_billing_index=v.getId();
                    current_billing_image=current_billing_index;
                    next_button_billing_time=current_billing_image+3;
                    loadBillingImage(image_billing_back.get(current_billing_index),1);

            }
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
        /**
         * Same index rule as the previous-image listener but reads image_billing and loads in mode
         * 2.
         */
        class BillingNextImageClickListener implements View.OnClickListener//for clicking next
        {
            @Override
            public void onClick(View v)

            {
                current_billing_image=0;
                current_billing_index=v.getId();
                current_billing_image=current_billing_index;

                next_button_billing_time=current_billing_image+3;
                loadBillingImage(image_billing.get(current_billing_index),2);


            }
        }

        /**
         * The clicked view's id is passed straight to billing as the chosen plan.
         */
        class BillingPlanClickListener implements View.OnClickListener//for clicking plans
        {
            @Override
            public void onClick(View v)
            {
                    billing(v.getId());

            }
        }

        /**
         * The view id is passed to billingChoiceImage with false as its first argument.
         */
        class BillingChoiceClickListener implements View.OnClickListener//for clicking button
        {
            @Override
            public void onClick(View v)
            {
                    billingChoiceImage(false,v.getId());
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

        /**
         * Runs only when the view gains focus: its id becomes the current image, changeImage gets
         * id plus 2 with 0 for UTM, and the next focus time is id plus 3, so id 4 gives
         * changeImage(6, 0) and time 7.
         */
        class PremiumUtmFocusListener implements View.OnFocusChangeListener {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus)
                {
                    current_billing_image=v.getId();
                    changeImage(current_billing_image+2,0);
                    next_focus_time=current_billing_image+3;
                }

            }
        }

        /**
         * Same arithmetic as the UTM focus listener but passes 1 to changeImage for NTM.
         */
        class PremiumNtmFocusListener implements View.OnFocusChangeListener {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus)
                {
                    current_billing_image=v.getId();
                    changeImage(current_billing_image+2,1);
                    next_focus_time=current_billing_image+3;
                }
            }
        }


        /**
         * The view id indexes image_pay, the next-button time is id plus 3, and the image loads in
         * mode 2.
         */
        class PremiumNextImageClickListener implements View.OnClickListener//for clicking next
        {
            @Override
            public void onClick(View v)
            {
                current_pay_image=0;
                current_pay_index=v.getId();
                current_pay_image=current_pay_index;
                next_button_time=current_pay_image+3;
                loadImage(image_pay.get(current_pay_index),2);


            }
        }

        /**
         * Mirror of the next-image listener reading image_pay_back and loading in mode 1.
         */
        class PremiumPrevImageClickListener implements View.OnClickListener
        {

            @Override
            public void onClick(View v)
            {
                    current_pay_image=0;
                    current_pay_index=v.getId();
                    current_pay_image=current_pay_index;
                    next_button_time=current_pay_image+3;
                    loadImage(image_pay_back.get(current_pay_index),1);

            }
        }





        /**
         * An id of 0 means no plan is selected and is refused with a message; any other id goes to
         * pay.
         */
        class PremiumPlanClickListener implements View.OnClickListener//for clicking plans
        {
            @Override
            public void onClick(View v)
            {
                    if(v.getId()==0)

                    {
                        //nothing is selected
                        notAllowed("Not allowed");
                    }
                    else
                    {
                        //some items are selected
                        pay(v.getId());

                    }

            }
        }

        /**
         * Passes the view id to choiceImage with false, like the billing choice listener.
         */
        class PremiumChoiceClickListener implements View.OnClickListener//for clicking button
        {
            @Override
            public void onClick(View v)
            {
                    choiceImage(false,v.getId());
            }
        }



    }
}
