/*
 * Lets the user create or edit a custom coordinate conversion made of a title, scope, description,
 * datum abbreviation, picture and a list of datum records, and stores it as image.jpg plus
 * detail.txt in a folder named after the upper-cased title under "COORDINATE CONVERSION/CUSTOM".
 * onCreate picks the theme and layout, then initialise wires the views and starts ReadTask, which
 * fills the shared datums list from the file path in the "conversion" extra, or with one default
 * record when that extra is empty. Tapping a datum row opens savedConversionDatumDlg, whose reply
 * replaces or appends an entry in datums, and the gallery picker supplies a downscaled bitmap.
 * SaveTask rejects duplicate titles, writes the image and a separator-joined detail string,
 * removes the old folder after a rename, and hands the detail path back with result code 16.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class save_conversion extends Activity{

    /**
     * pos is the index of the datum row last tapped, used when the dialog replies. addDatum is
     * true when that row was the trailing add tile, so the reply is appended rather than replacing
     * an entry. add is true only for a new conversion (empty "conversion" extra) and makes
     * SaveTask treat any folder with the same name as a duplicate.
     */
    int pos = 0; private boolean addDatum = false, add = false;
    /**
     * Each entry is one datum record whose fields are joined by the VLONNDEMDATUMDIVEMSVLONN
     * token, and field 1 is the name shown in its row. ReadTask and onActivityResult keep an empty
     * string as the last entry, which the adapter draws as the add tile. The adapter holds this
     * same list instance, so changing it here changes what the adapter shows.
     */
    private ArrayList<String> datums;
    private CircleImageView img;
    private horizontal_listview_adapter datumAdapter;
    private EditText title, scope, datumAbbrev, conv_desc;
    private Button save, cancel, view;
    /**
     * Picture written on save. It is set by a gallery pick, or to the bundled gallery image for a
     * new conversion, and when null, SaveTask takes the picture from the image view instead.
     */
    private Bitmap bitmap;
    private HorizontalListView datum_name;
    /**
     * When editing, ReadTask first sets this to the detail file and then to the parent folder of
     * the stored image, which is the conversion's own folder. It stays null for a new conversion,
     * and SaveTask compares it with the target folder to spot renames.
     */
    private File folder = null;
    private String theme;
      @Override
      protected void onCreate(Bundle savedInstanceState) {

            // setThemes calls super.onCreate and setContentView itself, so it must run before
            // initialise, whose findViewById calls need the layout in place.
            setThemes(savedInstanceState);

          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          initialise();
      }
    //___________________________________________

    private void setThemes(Bundle savedInstanceState){
        // "dark" is the default when Theme.txt is missing, and any other content in that file
        // selects the light theme. Both layouts must define every view ID that initialise looks
        // up.
        theme = "dark";
        File f = new File(getFilesDir(), "Theme.txt");
        if (f.exists()){
            object ob = new object(this);
            theme = ob.ReadFile(f);
        }
        if(theme.equals("dark")){
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);//Theme has to be set before super.onCreate
            setContentView(R.layout.saved_conversion_dlg);
        }else{
            setTheme(R.style.AppTheme1);
            super.onCreate(savedInstanceState);//Theme has to be set before super.onCreate
            setContentView(R.layout.saved_conversion_dlg1);
        }

    }

    private void initialise() {
        try {
            datums = new ArrayList<String>();
            // The adapter receives the same list object as datums, so adding or removing entries
            // followed by notifyDataSetChanged updates the horizontal list.
            datumAdapter = new horizontal_listview_adapter(this, datums);

            datum_name = (HorizontalListView)findViewById(R.id.datum_name);
            datum_name.setAdapter(datumAdapter);

            title = (EditText)findViewById(R.id.title);
            scope = (EditText)findViewById(R.id.scope);
            datumAbbrev = (EditText)findViewById(R.id.datum_abbrev);
            conv_desc = (EditText)findViewById(R.id.conv_description);
            img = (CircleImageView)findViewById(R.id.gallery);
            img.setOnClickListener(new GalleryClickListener());

            view= (Button)findViewById(R.id.view);view.setOnClickListener(new ViewClickListener());
            save = (Button)findViewById(R.id.ok);save.setOnClickListener(new SaveClickListener());
            cancel= (Button)findViewById(R.id.cancel);cancel.setOnClickListener(new CancelClickListener());
            datum_name.setOnItemClickListener(new DatumItemClickListener());
            // read() runs last because ReadTask's onPostExecute writes into the text fields and
            // image view found above.
            read();
        }catch (Exception e){showToast("initialisation error");}
    }

    class GalleryClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            galleryIntent();
        }
    }

    class ViewClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            view();
        }
    }

    class SaveClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            save();
        }
    }

    class CancelClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Dropping the picked bitmap reference before closing releases it for collection.
            bitmap = null;//to release bitmap
            finish();

        }
    }

    /**
     * Builds the array sent to the datum dialog: abbreviation, scope, the datum record's own
     * fields, then an image path. The last row is the add tile, so it gets the default record and
     * sets addDatum, while every earlier row edits its stored record. With datums = [A, ""],
     * tapping position 0 edits A (0 < 1), and tapping position 1 adds a new datum.
     */
    class DatumItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String details = defaultn();
            addDatum = true;
            if (position < datums.size() - 1) {
                addDatum = false;
                details = datums.get(position);
            }
            // Gives abbrev + SEP + scope + SEP + record + SEP. Splitting later on SEP keeps an
            // empty leading abbreviation as an empty element, so the positions of the fields stay
            // fixed. The record's final comma-separated group contains no SEP, so it stays a
            // single element.
            details = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(datumAbbrev.getText().toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append(scope.getText().toString()).toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append(details).toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString();

            // The image path comes from the external storage root and the title as currently typed
            // and upper-cased, not from the title that was stored.
            String rootPathName = Environment.getExternalStorageDirectory().getAbsolutePath();
            String endPathName = new StringBuffer().append(new StringBuffer().append("COORDINATE CONVERSION/CUSTOM/").append(title.getText().toString().toUpperCase()).toString()).append("/image.jpg").toString();
            final File imgFile = new File(rootPathName, endPathName);

            // Appended after the trailing separator, so the image path becomes the last element of
            // the split array.
            details += imgFile;

            String[] detail = details.split("VLONNDEMDATUMDIVEMSVLONN");
            // Remembered so that onActivityResult knows which entry the dialog's reply replaces.
            pos = position;
            add(detail);
        }
    }

    //------------------------------------
     private String defaultn() {

        // Default datum record: Const.defaultDatumNo, "NTM (MID BELT)", "Minna", "Clarke 1880",
        // "UTM ZONE (32)", "32N", a description, "false", and a final field of four
        // comma-separated numbers, all joined by the datum token. Field 1, "NTM (MID BELT)", is
        // the name the adapter shows for the row.
        return new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(Const.defaultDatumNo).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("NTM (MID BELT)").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("Minna").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("Clarke 1880").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("UTM ZONE (32)").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("32N").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("Corresponded UTM zone for NTM (MID BELT)").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("false").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("4.00").toString()).append(",").toString()).append("14.00").toString()).append(",").toString()).append("6.30").toString()).append(",").toString()).append("10.30").toString();
    }

//----------------------------------------------
    private void add(String[] detail) {
        Intent intent = new Intent(this, savedConversionDatumDlg.class);
        intent.putExtra("conversion", detail);
        // Sent with request code Const.INTENT_DATUM1, but the reply is recognised in
        // onActivityResult by its result code Const.INTENT_DATUM.
        startActivityForResult(intent, Const.INTENT_DATUM1);
    }

//----------------------------------------------------------------
    private void galleryIntent() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any image provider, and the picked URI comes back under
        // request code Const.INTENT_GALLERY.
        startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), Const.INTENT_GALLERY);
    }

    //----------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two checks are independent. A gallery result needs RESULT_OK and the gallery request
        // code, while a datum reply is recognised by its result code alone, whatever the request
        // code.
        if (resultCode == RESULT_OK) {
            if (requestCode == Const.INTENT_GALLERY) {
                onSelectFromGalleryResult(data);

            }
        }
        try {
            if (resultCode == Const.INTENT_DATUM) {
                // If data is null, getStringExtra throws a NullPointerException, which the catch
                // below turns into a toast.
                String details = data.getStringExtra("datum intent");
                // For the add tile, the new record takes the trailing empty slot and a fresh empty
                // slot is appended, so the add tile moves to the end. For example, [A, ""] becomes
                // [A, B, ""]. Otherwise the record at pos is replaced in place.
                if (addDatum) {
                    datums.set(datums.size() - 1, details);
                    datums.add("");
                } else {
                    datums.set(pos, details);
                }
                datumAdapter.notifyDataSetChanged();
            }
        } catch (Exception ea) {
            showToast("activity communication error");
        }
    }

    //------------------------------------------
    private void onSelectFromGalleryResult(Intent data) {
        try {
            if (data != null) {
                // compressImage resolves the URI to a file path and returns a copy no larger than
                // 612x816. Keeping it in the field lets SaveTask write it, and any failure only
                // shows a toast.
                bitmap= compressImage(data.getData());
                img.setImageBitmap(bitmap);
            }
        }catch (Exception ea){
            Toast.makeText(getApplicationContext(),"System error",Toast.LENGTH_LONG).show();
        }
    }

    //-----------------------------------------------
    private void view() {
        // Shows a preview dialog built from the current text fields and the image file in folder,
        // so unsaved edits to the text appear in it.
        try{
            AlertDialog.Builder builder;
            //---------- view result
           builder = new AlertDialog.Builder(this);
            LayoutInflater inUn = LayoutInflater.from(this);
            View inflate = inUn.inflate(R.layout.saved_conversion_row_view, null);
            TextView Title = (TextView)inflate.findViewById(R.id.title);
            TextView Subtitle = (TextView)inflate.findViewById(R.id.sub_title);
            TextView description = (TextView)inflate.findViewById(R.id.description);
            CircleImageView imEL = (CircleImageView)inflate.findViewById(R.id.Img);
            builder.setCancelable(true).setView(inflate);
            String img =new File(folder,"image.jpg").toString();
            bindImage(img,imEL);
            Title.setText(title.getText().toString());
            Subtitle.setText(scope.getText().toString());
            description.setText(conv_desc.getText().toString());
            AlertDialog dialog=builder.create();
            dialog.show();
        }catch (Exception ea){showToast(ea.getMessage());}
    }

    //---------------------------------------------------------------------
    public void saveImageToFile(File appFolder) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        try {
            appFolder.createNewFile();
            FileOutputStream fo = new FileOutputStream(appFolder);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------
    private void bindImage(String img,CircleImageView imEL) {
        if(!img.trim() .isEmpty()){
            if(new File(img).exists()){
                File image =new File(img);
                Uri uri = Uri.fromFile(image);
                String path =uri.toString();
                Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy .NONE) .skipMemoryCache(true).into(imEL);
            }else{
                object ob = new object(this);
                File appFolder =ob.getAppFolder(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("PELRARO").append("/COORDINATE CONVERSION").toString()).append("/PICTURE").toString()).append("/PREVIEW").toString());

                if(!appFolder.exists()){
                    appFolder.mkdirs();
                }
                 appFolder =new File(appFolder,"image.jpg");
                saveImageToFile(appFolder);
                Glide.with(this).load(appFolder).diskCacheStrategy(DiskCacheStrategy .NONE) .skipMemoryCache(true).into(imEL);
            }
        }
    }

//-----------------------------------------------------------
    private void save() {
      // On API 11 and above, the task runs on the thread pool executor. Below that, execute() is
      // used, since executeOnExecutor does not exist there.
      SaveTask st=new SaveTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            st.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         else
           st. execute();
        }

    //---------------------------------------------------------------
    class SaveTask extends AsyncTask<String, Void, String>{
        ProgressDialog progress;
        /**
         * After a successful run, outputFile points to detail.txt, and that path is returned to
         * the caller. duplicateTitle separates a title clash from other errors.
         */
        String details; File outputFile= null;boolean duplicateTitle = false;

        SaveTask(){
            progress= new ProgressDialog(save_conversion.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Saving...");
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                object ob=new object(save_conversion.this);
                File customFolder=ob.getAppFolder(new StringBuffer().append("COORDINATE CONVERSION").append("/CUSTOM").toString());

                if(!customFolder.exists())customFolder.mkdirs();

                File[] filesAndFolders=customFolder.listFiles();
                // Target folder named after the upper-cased title, so titles that differ only in
                // letter case map to the same folder.
                File appFolder=new object(save_conversion.this).getAppFolder(new StringBuffer().append("COORDINATE CONVERSION/CUSTOM/").append(title.getText().toString().toUpperCase()).toString());

                // A folder with the same upper-cased title blocks the save, except when editing
                // and it is the edited conversion's own folder, which may be overwritten.
                if(filesAndFolders.length>0){
                    for(int x=0;x<filesAndFolders.length;x++){
                        // Example: editing a conversion stored in CUSTOM/ROADS and keeping the
                        // title ROADS gives matching names with add false and equal paths, so the
                        // save goes on. Renaming it to an existing RIVERS gives different paths,
                        // so it is a duplicate. For a new conversion, any match is a duplicate.
                        if(appFolder.getName().equals(filesAndFolders[x].getName()) && (add || folder == null || !filesAndFolders[x].getAbsolutePath().equals(folder.getAbsolutePath()))){
                            duplicateTitle = true;
                            return "";
                        }
                    }
                }

                // The new folder is created before the old one is deleted after a rename, so the
                // detail file is never left without a folder. The old image file is gone after
                // that, so a null bitmap must be recovered from the view.
                if(!appFolder.exists()){appFolder.mkdirs();}
                if(folder!=null && folder.exists()) {
                    if (!folder.getAbsolutePath().equals(appFolder.getAbsolutePath())) {
                        object del = new object(save_conversion.this);
                        del.deleteRecursive(folder);
                    }
                }

                // The image is written first because its path becomes the first field of the
                // detail string.
                outputFile = new File(appFolder,"image.jpg");
                saveBitmapToFile(outputFile);

                object o=new object(save_conversion.this);
                 // Six fields joined by VLONNDEMCLASSEMSVLONN: image path, title, scope,
                 // description, abbreviation and the datum list. ReadTask reads them back by these
                 // indexes 0 to 5. The text fields are trimmed before storing.
                 details = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append( new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append( new StringBuffer().append( new StringBuffer().append(new StringBuffer().append(outputFile.toString()).append("VLONNDEMCLASSEMSVLONN").toString()).append(title.getText().toString().trim()).toString()).append("VLONNDEMCLASSEMSVLONN").toString()).append(scope.getText().toString().trim()).toString()).append("VLONNDEMCLASSEMSVLONN").toString()).append(conv_desc.getText().toString().trim()).toString()).append("VLONNDEMCLASSEMSVLONN").toString()).append(datumAbbrev.getText().toString().trim()).toString()).append("VLONNDEMCLASSEMSVLONN").toString()).append(getArray()).toString();

                outputFile =new File(appFolder,"detail.txt");
                // WriteFile reports failure by returning "Not saved". Any non-null return here
                // sends onPostExecute down the error path.
                if(o.WriteFile(outputFile, details).equals("Not saved")) return "Not saved";
            }catch (Exception ea){
                return ea.getMessage();
            }
            return null;
        }

        /**
         * The cast at 367 works because layer 1 of a TransitionDrawable is the target of the
         * cross-fade, which is the image Glide finished loading.
         */
        private void saveBitmapToFile(File appFolder) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            // With no newly picked image, the bitmap is taken from the drawable Glide put into the
            // view (the last layer of a cross-fade). While nothing is loaded yet, the picture
            // already at this path is kept, or the bundled gallery picture when there is none.
            if(bitmap==null) {
                Drawable SelectedGambar = img.getDrawable();
                if (SelectedGambar instanceof TransitionDrawable) SelectedGambar = ((TransitionDrawable) SelectedGambar).getDrawable(1);
                if (SelectedGambar != null && SelectedGambar.getCurrent() instanceof GlideBitmapDrawable) {
                GlideBitmapDrawable GBD = (GlideBitmapDrawable) SelectedGambar.getCurrent();
                 bitmap = GBD.getBitmap();
                }
                if (bitmap == null) bitmap = BitmapFactory.decodeFile(appFolder.getPath());
                if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            // A failed write throws to the caller, which reports the save as failed.
            appFolder.createNewFile();
            FileOutputStream fo = new FileOutputStream(appFolder);
            fo.write(bytes.toByteArray());
            fo.close();
        }

        /**
         * Joins every datum record except the last entry (the empty add tile) with
         * VLONNDEMUPDATEDEMSVLONN, then cuts off the trailing separator. Example: [A, B, ""] gives
         * A+T+B+T, which becomes A+T+B. If only the tile is present, lastIndexOf returns -1 and
         * substring throws, which doInBackground's catch reports as a failed save.
         */
        private String getArray() {
            String detail="";
            int x=-1;
            StringBuilder sb=new StringBuilder();
            for(String v:datums){
                x+=1;
                if(x<(datums.size()-1))sb.append(new StringBuffer().append(v).append("VLONNDEMUPDATEDEMSVLONN").toString());
            }
            detail=sb.toString().substring(0,sb.lastIndexOf("VLONNDEMUPDATEDEMSVLONN"));
            return detail;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();

            // Any other non-null result means nothing was saved.
            if(s!=null){
                if(duplicateTitle){
                    showToast("Duplicated title");
                }else{
                    showToast("saving error");
                }
            }else{
                try{
                    Intent intent=new Intent();
                    intent.putExtra("conversion",outputFile.toString());
                    // The caller gets result code 16 with the detail.txt path in the "conversion"
                    // extra. The toast after finish still shows, because showToast uses the
                    // activity context.
                    setResult(16,intent);
                    finish();
                    showToast("saved");
                }catch (Exception ea){showToast("saving error");}
            }
        }
    }

    //-------------------------------------------
    class ReadTask extends AsyncTask<String, Void, String>{
        ProgressDialog progress;
        String details,file;
        String[] detail;

        ReadTask(){
            progress= new ProgressDialog(save_conversion.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("reading...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                 // The extra is the path of a saved detail file, or an empty string for a new
                 // conversion. If the extra is missing, equals throws and the catch reports a
                 // reading error.
                 file = getIntent().getStringExtra("conversion");
                if (!file.equals("")) {
                    folder = new File(file);
                    if (folder.exists()) {
                        object o = new object(save_conversion.this);
                        // Split into the six fields written by SaveTask. Index 5 holds the datum
                        // list, joined by the update token when there is more than one record.
                        detail = o.ReadFile(folder).trim().split("VLONNDEMCLASSEMSVLONN");
                        details = detail[5].trim();
                        // A single record contains no update token, so it is added whole.
                        if (details.contains("VLONNDEMUPDATEDEMSVLONN")) {
                            String[] detai = details.split("VLONNDEMUPDATEDEMSVLONN");

                            for(String vu:detai){
                                datums.add(vu);
                            }

                        }else{
                            datums.add(details);
                        }
                    }
                } else {
                    // A new conversion starts with the default record, marks itself as new for the
                    // duplicate-title check, and uses the bundled gallery picture, so SaveTask has
                    // an image to write.
                    addDatum = true;
                    add = true;
                    details = defaultn();
                    datums.add(details);
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
                }
                // Appended in both cases, so the adapter's last row is the add tile.
                datums.add("");
            }catch (Exception ea){return ea.getMessage();}

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();

            // Notified on the UI thread, because the background step only changed the list. It
            // runs before the error check, so whatever was read is still shown.
            datumAdapter.notifyDataSetChanged();
            if(s!=null){
                showToast("file reading error");
            }else{
                try {

                    if(detail!=null) {
                        // Resets folder from the detail file to the directory holding the image,
                        // which is the conversion folder that SaveTask and view() work with.
                        folder = new File(detail[0]).getParentFile();
                        String img =detail[0];
                        if(!img.trim() .isEmpty()){
                            File image =new File(img);
                            Uri uri = Uri.fromFile(image);
                           String path =uri.toString();
                            // The local String named img hides the field, so the qualified
                            // save_conversion.this.img names the image view. Caching is disabled
                            // so a rewritten file at the same path is not shown from cache.
                            Glide.with(save_conversion.this).load(path).diskCacheStrategy(DiskCacheStrategy .NONE) .skipMemoryCache(true).into(save_conversion.this.img);
                        }

                        title.setText(detail[1].trim());
                        scope.setText(detail[2].trim());
                        conv_desc.setText(detail[3].trim());
                        // The abbreviation is set untrimmed, unlike the other fields.
                        datumAbbrev.setText(detail[4]);
                    }
                }catch (Exception ea){
                    showToast("unexpected error");
                }
            }
        }

        /**
         * Same JPEG encoding and write as saveImageToFile, and errors are only printed.
         */
        private void saveBitmapToFile(File appFolder) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            try {
                appFolder.createNewFile();
                FileOutputStream fo = new FileOutputStream(appFolder);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //___________________________________________________
    class LoadCustomTask extends AsyncTask<String, Void, String>{
        ProgressDialog progress;
        String details;
        String[] detail;

        LoadCustomTask(){
            progress= new ProgressDialog(save_conversion.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("reading...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
               String file = getIntent().getStringExtra("conversion");
                if (file!=null) {
                    // new Integer throws NumberFormatException for non-numeric text, which the
                    // catch returns as the message. Position indexes the listFiles() result, so
                    // the caller must count entries in that same listing.
                    int Position = new Integer(file);
                    File customFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "COORDINATE CONVERSION/CUSTOM/");
                    if (customFolder.exists()) {
                        File[] filesAndFolders = customFolder.listFiles();
                        File detailFile = new File(filesAndFolders[Position], "detail.txt");

                        if (detailFile.exists()) {
                            object o = new object();
                            detail = o.ReadFile(detailFile).trim().split("VLONNDEMCLASSEMSVLONN");
                            details = detail[5].trim();
                            if (details.contains("VLONNDEMUPDATEDEMSVLONN")) {
                                String[] detai = details.split("VLONNDEMUPDATEDEMSVLONN");

                                for(String vu:detai){
                                    datums.add(vu);
                                }

                            }else{
                                datums.add(details);
                            }
                        }
                    }
                } else {
                    // Fixed record starting with "132", with "ZONE 31,32,33" as its description
                    // and "true" in the flag field. It is paired with the earning_package picture
                    // instead of the gallery one.
                    details = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("132").append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("NTM (MID BELT)").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("Minna").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("Clarke 1880").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("UTM ZONE (32)").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("32N").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("ZONE 31,32,33").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("true").toString()).append("VLONNDEMDATUMDIVEMSVLONN").toString()).append("4.00").toString()).append(",").toString()).append("14.00").toString()).append(",").toString()).append("6.30").toString()).append(",").toString()).append("10.30").toString();
                    datums.add(details);
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.earning_package);
                }
            }catch (Exception ea){return ea.getMessage();}
            return null;
        }

        /**
         * Unlike SaveTask's version, this joins every entry, the last one included, before cutting
         * off the trailing separator.
         */
        private String getArray() {
            String detail="";
            StringBuilder sb=new StringBuilder();
            for(String v:datums){
                sb.append(new StringBuffer().append(v).append("VLONNDEMUPDATEDEMSVLONN").toString());
            }
            detail=sb.toString().substring(0,sb.lastIndexOf("VLONNDEMUPDATEDEMSVLONN"));
            return detail;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();


            datumAdapter.notifyDataSetChanged();
            if(s!=null){
                // Shows the raw exception message, which may be null, instead of a fixed text.
                showToast(s);
            }else{
                try {

                    if(detail!=null) {
                        folder = new File(detail[0]).getParentFile();
                        String img =detail[0];
                        if(!img.trim() .isEmpty()){
                            File image =new File(img);
                            Uri uri = Uri.fromFile(image);
                            String path =uri.toString();
                            Glide.with(save_conversion.this).load(path).diskCacheStrategy(DiskCacheStrategy .NONE) .skipMemoryCache(true).into(save_conversion.this.img);
                        }

                        title.setText(detail[1].trim());
                        scope.setText(detail[2].trim());
                        conv_desc.setText(detail[3].trim());
                        datumAbbrev.setText(detail[4]);
                    }
                }catch (Exception ea){
                    showToast(ea.getMessage());
                }
            }
        }

        private void saveBitmapToFile(File appFolder) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

            try {
                appFolder.createNewFile();
                FileOutputStream fo = new FileOutputStream(appFolder);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //--------------------------------------------------
    private void showToast(String content) {
        // Long-duration toast on the activity context, used for all user feedback on this screen.
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

//----------------------------------------------------------------
    private void read(){
        // Same executor choice as save(), so reading also runs off the main thread.
        ReadTask st=new ReadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            st.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            st. execute();
    }

    //-----------------------------------------------------------------
    private Bitmap compressImage(Uri uri) {
      String filePath="";
        try {
            // On URISyntaxException, filePath stays empty and the decodes below get no usable
            // file.
            filePath = compressImage.getFilePath(save_conversion.this, uri);
        }catch (URISyntaxException ea){}
        Bitmap scaledBitmap = null;

 BitmapFactory.Options options = new BitmapFactory.Options();
//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//you try the use the bitmap here, you will get null.

        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//        max Height and width values of the compressed image is taken as 816x612_a4 paper so that they have equal ratios
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

//        width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

//        setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//          inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // After the second decode, outWidth and outHeight hold the sampled size. These ratios
        // stretch the sampled bitmap to the exact target, scaling around its centre, where it is
        // drawn.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
//      check the rotation of the image and display it properly
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            // EXIF orientation 6, 3 and 8 turn into 90, 180 and 270 degree rotations. Any other
            // value keeps an identity matrix, so the copy below is unrotated.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }


//------------------------------------------------------------------------
    private int calculateInSampleSize(BitmapFactory.Options options, int actualWidth, int actualHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > actualHeight || width > actualWidth) {
            final int heightRatio = Math.round((float) height / (float) actualHeight);
            final int widthRatio = Math.round((float) width / (float) actualWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = actualWidth * actualHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }
  //-------------------------------------------------------------------

    public class horizontal_listview_adapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private ArrayList<String> values;

        public horizontal_listview_adapter(Context context, ArrayList<String> values) {
            super(context, R.layout.save_conversion_row_view1, values);
            this.values = values;
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            Holder hold=null;

            // Recycled rows reuse the Holder stored in their tag, so the findViewById lookups run
            // only once per inflated view.
            if (convertView == null) {
                rowView = mInflater.inflate(R.layout.save_conversion_row_view1, parent, false);

                hold=new Holder();
                hold.removeButton=(ImageView)rowView.findViewById(R.id.remove);
                hold.datumTitle=(TextView)rowView.findViewById(R.id.datumtitle);
                hold.layoutMain=(LinearLayout)rowView.findViewById(R.id.lm);
                hold.add=(ImageView)rowView.findViewById(R.id.add);

                rowView.setTag(hold);
            }else{
                hold=(Holder)convertView.getTag();
            }
            if(!getItem(position).isEmpty()){
                hold.layoutMain.setVisibility(View.VISIBLE);
                hold.add.setVisibility(View.GONE);
                String[] details=getItem(position).split("VLONNDEMDATUMDIVEMSVLONN");
                hold.datumTitle.setText(details[1]);
            }else{
                hold.add.setVisibility(View.VISIBLE);
                hold.layoutMain.setVisibility(View.GONE);
            }
            // the add icon's word hides and shows with it
            ((View)hold.add.getParent()).setVisibility(hold.add.getVisibility());
            // A new listener is set on each bind because a recycled view can show a different
            // position than before.
            hold.removeButton.setOnClickListener(new RemoveClickListener(position));

            return rowView;
        }

        class NoOpRowClickListener implements View.OnClickListener{
            @Override
            public void onClick(View view) {

            }
        }

        private class Holder{
            public ImageView removeButton,add;
            public TextView datumTitle;
            public LinearLayout layoutMain;
        }

        /**
         * Removes from values, which is the same list as datums. It refuses when two or fewer
         * entries remain (one record plus the add tile), so at least one record stays. Example:
         * [A, B, ""] allows one removal, and [A, ""] refuses.
         */
        class RemoveClickListener implements View.OnClickListener{
            private final int position;

            RemoveClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                try{
                        if(values.size() >2){
                            values.remove(position);
                            notifyDataSetChanged();
                            showToast("removed");
                        }else{
                            showToast("Unable to remove.");
                        }
                }catch(Exception ea){
                    showToast("adapter error");
                }
            }
        }
    }


    /**
     * RecyclerView adapter that shows each string in a title TextView. Tapping a title opens
     * savedConversionDatumDlg with no extras under request code Const.INTENT_DATUM.
     */
    public class adapter extends RecyclerView.Adapter<viewHolder>{
       private Activity context;
       private ArrayList<String> list;
       public adapter(Activity context, ArrayList<String> list){
            this.context=context;
            this.list=list;
       }

        @Override
        public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.notification_template_big_media_narrow, parent, false);
            return new viewHolder(view);
        }

        @Override
        public void onBindViewHolder(final viewHolder holder, final int position) {
            try{
                String text = list.get(position);
                holder.tvTitle.setText(text);
                holder.tvTitle.setOnClickListener(new OpenDatumClickListener());
            }catch(Exception ea){
                Toast.makeText(context,ea.getMessage(),Toast.LENGTH_LONG).show();
            }
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        class OpenDatumClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(save_conversion.this, savedConversionDatumDlg.class);
                    startActivityForResult(intent,Const.INTENT_DATUM);
                } catch (Exception ea) {
                    Toast.makeText(context,ea.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }

        class NoOpClickListener implements View.OnClickListener{
            @Override
            public void onClick(View view) {

            }
        }
    }

    /**
     * Holds the title TextView of a row so binding does not look it up again.
     */
    private class viewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;

        public viewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
