/*
 * Collects file input and output, storage paths, Play Store intents and subscription dialogs for
 * one activity. WriteFile writes text files. They are read back whole (ReadFile), line by line
 * (recentTextList) or split into three coordinate columns (read), and saveWebFile and
 * setPathCustomized both write through WriteFile. getAppFolder picks the base directory by SDK
 * level, and the getPath methods build file paths under it, creating folders when missing.
 * getAppFolder and sub_dialog use the activity field, so they need the one-argument constructor.
 * check_subscription needs bp assigned first, and sub_dialog's subscribe button leads to checkSub.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import pelraro.survey.ntm_utm.InApp.BillingProcessor;

public class object {


    /**
     * Set only by the one-argument constructor; getAppFolder, every getPath method, sub_dialog and
     * SubscribeClickListener all dereference it.
     */
    private Activity activity;
    /**
     * Never assigned in this class, so a caller must set it before check_subscription runs.
     */
    BillingProcessor bp;

    /** Sets Const.subscribe from the billing library (InApp stand-in) for the plans of Const.ST. */
    void check_subscription() {
        // Only ever sets the flag to true and never clears it, so a true from an earlier check
        // survives a later one.
        for (String sku : Const.ST) if (bp.isSubscribed(sku)) Const.subscribe = true;
    }


    public object(Activity activity){

        this.activity = activity;

    }

    public object(){
    }

    /**
     * Start the Android Play Store app to rate this app
     */
    public void rateApp(Activity context, String packageName) {
        try {
            // The market scheme opens the store app; when nothing handles it, the catch retries
            // with the web page, and a failure there is not caught.
            Intent rateIntent = rateIntentForUrl("market://details", packageName);
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl(
                    "https://play.google.com/store/apps/details", packageName);
            context.startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, packageName)));
        // NO_HISTORY keeps the store page off the back stack. On Lollipop and later, NEW_DOCUMENT
        // with MULTIPLE_TASK opens it as its own task; older levels use the flag that NEW_DOCUMENT
        // replaced.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }





    /**
     * Returns "Saved" only when write and close both succeed; on IOException the stream is
     * closed and "Not saved" is returned. Uses the platform default charset.
     */
    public String WriteFile(File a ,String str) {


        String returnstring= "Not saved";



        // FileOutputStream truncates an existing file, so earlier content is lost even if the
        // write then fails.
        try (FileOutputStream fos = new FileOutputStream(a))
        {
            // A null str throws NullPointerException, which the IOException catch does not handle.
            fos.write(str.getBytes());



            fos.close();

            returnstring = "Saved";



        }
        catch(IOException e)
        {



        }



        return returnstring;
    }

    /**
     * Joins lines with "\n" and adds no trailing newline; a missing or unreadable file yields
     * whatever was read before the failure, often "".
     */
    public String ReadFile(File filename)


    {

        //Read text from file
        StringBuilder text = new StringBuilder();

        try (FileInputStream fstream = new FileInputStream(filename)) {
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {


                // Tests the builder rather than a first-line flag, so leading blank lines vanish:
                // lines "", "", "a" give "a", while a blank line after text is kept as an extra
                // "\n".
                if (text.toString().isEmpty())
                {

                    text.append(strLine);


                }

                else
                {


                    text.append("\n" + strLine);

                }



            }
            // Closing the outer stream closes the wrapped file stream too; an exception while
            // reading leaves the close to the try.
            in.close();
        } catch (IOException e) {

            e.printStackTrace();

        }

        return text.toString();

    }


    /**
     * Returns the x, y and z columns as newline-joined strings, or null when opening or reading
     * fails.
     */
    public String[] read(File filename) {

        //Read text from file
        StringBuilder x = new StringBuilder();
        StringBuilder y = new StringBuilder();
        StringBuilder z = new StringBuilder();
        try {
            FileInputStream fstream = new FileInputStream(filename);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {


                // A line counts only if it holds "__" but does not start with it; otherwise it
                // falls back to comma splitting. A line holding neither separator is skipped, and
                // a separator with nothing after it gives an empty y.
                if (((strLine.contains("__")) && (!strLine.startsWith("__") && (!strLine.startsWith("__"))))) {

                    // Example: "512000.5__745300.2__120" gives x="512000.5", y="745300.2",
                    // z="120"; with only two fields z gets an empty line, so the columns keep
                    // their rows together.
                    String[] str = strLine.split("__");
                    x.append(str[0].trim() + "\n");
                    y.append((str.length > 1 ? str[1].trim() : "") + "\n");

                    if (str.length > 2) {

                        z.append(str[2].trim() + "\n");

                    } else {
                        z.append("\n");
                    }

                } else if (strLine.contains(",")) {


                    // Example: "3.5, 6.7" gives x "3.5", y "6.7" and an empty z row.
                    String[] str = strLine.split(",");
                    x.append(str[0].trim() + "\n");
                    y.append((str.length > 1 ? str[1].trim() : "") + "\n");

                    if (str.length > 2) {

                        z.append(str[2].trim() + "\n");

                    } else {
                        z.append("\n");
                    }

                }


            }

            in.close();
        } catch (IOException e) {


            return null;
        }


        // trim drops the final newline but also blank rows at either end, so a column whose first
        // or last entries are empty no longer has as many rows as x.
        String[] string = new String[3];
        string[0] = x.toString().trim();
        string[1] = y.toString().trim();
        string[2] = z.toString().trim();
        return string;
    }


    /**
     * Loads the billing activity by name at runtime, puts the SKU in the "billing" extra, and
     * returns its result to the activity's onActivityResult under request code
     * Const.Billing_Const.
     */
    public void checkSub(Activity context,String skuId) {

        try {
            Class cls = null;
            try {

               cls = Class.forName("pelraro.survey.ntm_utm.BillingUtil.billing");

            } catch (ClassNotFoundException e) {
                // NoClassDefFoundError is an Error, so the outer catch (Exception) lets it
                // propagate, while failures from startActivityForResult are swallowed.
                throw new NoClassDefFoundError(e.getMessage());
            }
            Intent intent = new Intent(context, cls);
            intent.putExtra("billing", skuId);
            context.startActivityForResult(intent,Const.Billing_Const);

        } catch (Exception e) {

        }

    }


    /**
     * Returns one element per line; a missing file gives an empty list, and an exception while
     * reading returns the lines read so far.
     */
    public  ArrayList<String> recentTextList(File file) {


        ArrayList<String> list = new ArrayList<>();

        try {

            if (file.exists()) {

                FileInputStream fstream = null;
                fstream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;

                while ((strLine = br.readLine()) != null) {


                    list.add(strLine);

                }
                br.close();


            }

        } catch (IOException e) {

        }catch (Exception e)
        {

        }


        return list;

    }


       /**
        * Follows each entry of Const.webSavedList with a newline and a separator line; trim
        * removes the last newline. Example: entries "a" and "b" give
        * "a\n<separator>\nb\n<separator>".
        */
       public void saveWebFile(File file) {


           try {

               StringBuilder str = new StringBuilder();

               for (String ss : Const.webSavedList) {

                   str.append(ss + "\n" + "VLONNDENCLASSINZXYZRTVLONN" + "\n");

               }

               // The "Saved"/"Not saved" result is ignored, so a failed write goes unreported.
               WriteFile(file, str.toString().trim());

           } catch (Exception e) {

           }


       }


    /**
     * Writes datum to the file "details" in the app folder and returns that file's path.
     */
    public String setPathCustomized(String path,String datum) {

        File folder = getAppFolder("COORDINATE CONVERSION/");

        if(!folder.exists())
        {

            // mkdirs' result is ignored; if creation fails, the write below simply reports "Not
            // saved", which is also ignored.
            folder.mkdirs();
        }

        // A child starting with "/" still resolves inside folder, as it does for every getPath
        // method.
        File file = new File(folder,"/details");



        WriteFile(file,datum);


        return file.toString();

    }

    public File getAppFolder(String path) {

        File file;

        // From Android Q on, the app-specific external directory is used, which the platform
        // creates, may return as null, and removes on uninstall; earlier levels use the shared
        // storage root.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            file = activity.getExternalFilesDir(path);

        } else {

            file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), path);

        }

        return file;

    }

    /**
     * Only builds the path and creates its folders; the file itself is not created. Example: path
     * "site", datum "A" and subDirectory "S" give ".../CUSTOM/S/TXT/siteA".
     */
    public String getPathCustomized(String path, String datum, String subDirectory) {

        File folder = getAppFolder("COORDINATE CONVERSION/CUSTOM/" + subDirectory + "/TXT/");

        if(!folder.exists())
        {

            folder.mkdirs();
        }

        File file = new File(folder,"/" + path + datum);


        return file.toString();

    }

    /**
     * Same as getPathCustomized but under the fixed WORLD folder.
     */
    public String getPathWorld(String path,String datum) {

        File folder = getAppFolder("COORDINATE CONVERSION/WORLD/TXT");

        if(!folder.exists())
        {

            folder.mkdirs();
        }

        File file = new File(folder,"/" + path + datum);


        return file.toString();

    }

    /**
     * Same as getPathCustomized but under the fixed NIGERIA folder.
     */
    public String getPathNigeria(String path, String datum) {

        File folder = getAppFolder("COORDINATE CONVERSION/NIGERIA/TXT");

        if(!folder.exists())
        {

            folder.mkdirs();
        }

        File file = new File(folder,"/" + path + datum);


        return file.toString();

    }

    /**
     * Deletes children depth-first before the entry itself, because File.delete fails on a
     * non-empty directory; the delete results are not checked.
     */
    public void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {

            File[] children = fileOrDirectory.listFiles();

            for (int i = 0; i < children.length; i++) {

                deleteRecursive(children[i]);

            }
        }

        fileOrDirectory.delete();

    }



    /**
     * Sends text to an explicit component of another app; the text is the package name, a newline,
     * then table.
     */
    public void openApp(String package_vime, String packageName_vime, String table, Activity context) {


        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setClassName(package_vime, packageName_vime);
            sendIntent.putExtra(Intent.EXTRA_TEXT, package_vime + "\n" + table);
            context.startActivity(sendIntent);
        } catch (Exception e) {

            // Any exception, including ActivityNotFoundException when the target app is absent,
            // leads to the install prompt.
            request_download(package_vime,context);
            
            
        }


    }


    /**
     * Shows a dialog whose install button opens the store page for package_vime.
     */
    private void request_download(final String package_vime,final Activity context) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        LayoutInflater mInflater = context.getLayoutInflater();
        View customView = mInflater.inflate(R.layout.get_app_vimes, null);
        alertDialog.setView(customView);
        Button installBtn = (Button) customView.findViewById(R.id.install);

        installBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the store open as its own task from the dialog's click.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + package_vime));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app: the web page instead, as in rateApp.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + package_vime));
                    context.startActivity(intent);
                }
            }

        });


        alertDialog.show();


    }



    /**
     * Prepends the given message to a fixed list of premium features. Subscribe starts billing for
     * "list_sub" and cancel only dismisses.
     */
    public void sub_dialog(final String message) {

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        alertDialog.setCancelable(true);

        LayoutInflater mInflater = activity.getLayoutInflater();
        View customView = mInflater.inflate(R.layout.upgrade, null);
        alertDialog.setView(customView);
        Button sub_btn = (Button) customView.findViewById(R.id.bt_sub);
        TextView textView = (TextView) customView.findViewById(R.id.tv_upgrade);

        textView.setText(message + "\n" + "\n" + "You are using a free version, you can subscribe to the premium package for;" + "\n\n" +
                "\u2605 Saving and opening coordinates." + "\n" +
                "\u2605 Conversion of more than two coordinate lines." + "\n" +
                "\u2605 Complete three way conversion among UTM, LOCAL DATUM and WGS 84." + "\n" +
                "\u2605 Conversion from D:M:S to decimal degree and vice versa with more than two coordinate lines." + "\n");


        sub_btn.setOnClickListener(new SubscribeClickListener(alertDialog));

        Button cancel_btn = (Button) customView.findViewById(R.id.bt_exit);


        cancel_btn.setOnClickListener(new DismissClickListener(alertDialog));


        alertDialog.show();


    }

     /**
      * Inner rather than static so onClick can reach the outer activity.
      */
     class SubscribeClickListener implements View.OnClickListener {

        private final AlertDialog alertDialog;

         SubscribeClickListener(AlertDialog alertDialog) {
             this.alertDialog = alertDialog;
         }

         @Override
         public void onClick(View v) {
             // Dismisses before starting billing so the dialog does not stay over the returned
             // activity.
             alertDialog.dismiss();
             checkSub(activity,"list_sub");
         }
     }


     class DismissClickListener implements View.OnClickListener {

         private final AlertDialog alertDialog;

         DismissClickListener(AlertDialog alertDialog) {
             this.alertDialog = alertDialog;
         }



         @Override
         public void onClick(View v) {
             alertDialog.dismiss();
         }
     }



    }
