/*
 * Shows the saved notification entries held in Const.webSavedList as a scrolling list, and marks
 * each one as read. onCreate picks a theme, then starts initialise. Its onPreExecute wires a
 * RecyclerView to the shared viewModels list through listAdapter. Its background step parses each
 * entry and hands every row back to the UI thread, then saves the rewritten entries. The adapter
 * binds text and loads images with Glide, and it wires taps: the play icon opens videoplayer,
 * image and profile taps copy a bitmap into Const.bitmap through sendImage before opening
 * imageViewer, and row taps act on the row's badge.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class notification extends Activity {
    ArrayList<notification_view_model> viewModels;
    adapter listAdapter;
    String theme = "dark";
    RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        // setThemes calls super.onCreate and sets the content view itself, so it must run first;
        // initialise later looks up R.id.rv in that view.
        setThemes(savedInstanceState);
        try {
            // AsyncTask.execute runs onPreExecute on this thread, so only errors from that setup
            // reach this catch; errors in the background step come back as the result string
            // instead.
            new initialise().execute();
        }catch (Exception e){
            showToast("initialisation error");
        }
    }

    /**
     * The theme starts as "dark", and a missing Theme.txt keeps it. Any other text read back from
     * the file selects AppTheme1 and the light layout. setTheme has to come before super.onCreate
     * and setContentView for the style to apply to the inflated views.
     */
    private void setThemes(Bundle savedInstanceState) {
        theme = "dark";
        File theme_ = new File(getFilesDir(), "Theme.txt");
        if (theme_.exists()){
            theme = new object(notification.this).ReadFile(theme_);
        }
        if (theme.equals("dark")) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.notification);
        }else{
            setTheme(R.style.AppTheme1);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.notification_light);
        }
    }

    /**
     * Looks up the row views of notification_row_view once per holder. Because RecyclerView reuses
     * holders, every field is set again in onBindViewHolder for the row now shown.
     */
    private class viewHolder extends RecyclerView.ViewHolder{
       public TextView tvTitle,tvBody,tvResponse,tvDate;
        public CircleImageView profile;
        public ImageView Imgresponse,play;
        public LinearLayout lm;
        public ImageView img;
        public ProgressBar progress;
        public viewHolder(View itemView) {
            super(itemView);
            lm = (LinearLayout)itemView.findViewById(R.id.lcomment);
            play = (ImageView)itemView.findViewById(R.id.play);
            profile = (CircleImageView)itemView.findViewById(R.id.profile);
            img = (ImageView)itemView.findViewById(R.id.path);
            tvBody = (TextView)itemView.findViewById(R.id.body);
            Imgresponse = (ImageView)itemView.findViewById(R.id.img);
            tvResponse = (TextView)itemView.findViewById(R.id.comment);
            tvTitle = (TextView)itemView.findViewById(R.id.title);
            tvDate = (TextView)itemView.findViewById(R.id.date);
            progress = (ProgressBar)itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Keeps a reference to the same list that initialise appends to. The list position passed to
     * notifyItemInserted therefore matches the adapter position.
     */
    public class adapter extends RecyclerView.Adapter<viewHolder>{
        private Activity context;
        private ArrayList<notification_view_model> list;
        public adapter(Activity context,ArrayList<notification_view_model> list){
            this.context = context;
            this.list = list;
        }

        @Override
        public viewHolder onCreateViewHolder(ViewGroup parent,int viewType){
            View view = LayoutInflater.from(context).inflate(R.layout.notification_row_view,parent,false);
            viewHolder holder = new viewHolder(view);
            return holder;
        }

        private void bindImage(final viewHolder holder,notification_view_model vmodel){
            String imagePath = vmodel.getImage();
            holder.progress.setVisibility(View.VISIBLE);
            Uri imgUri;
            if (imagePath.startsWith("http")){
                Glide.with(context).load(imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new ImageTarget(holder.img,holder));
            }else{
                imgUri = Uri.fromFile(new File(vmodel.getImage()));
                Glide.with(context).load(imgUri.toString())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new ImageTarget(holder.img,holder));
            }
        }

        /**
         * The profile picture string goes to Glide as given, with no spinner and with caching off,
         * into a ProfileTarget.
         */
        private void bindProfile(viewHolder holder,notification_view_model vmodel){
            String profile = vmodel.getProfilePic();
            Glide.with(context).load(profile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new ProfileTarget(holder.profile));
        }

        /**
         * Glide target that also hides the row spinner when the image is ready or fails to load.
         */
        class ImageTarget extends GlideDrawableImageViewTarget{
            /**
             * Kept so the load callbacks can reach the spinner of the row the load was started
             * for.
             */
            private final viewHolder holder;
            ImageTarget(ImageView v,viewHolder holder){
                super(v);
                this.holder = holder;
            }
            @Override
            public void onResourceReady(GlideDrawable res, GlideAnimation<? super GlideDrawable> anim) {
                super.onResourceReady(res, anim);
                holder.progress.setVisibility(View.GONE);
            }
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                holder.progress.setVisibility(View.GONE);
            }
        }

        /**
         * Only forwards to the base target, so the profile view shows the result just as a plain
         * image target would.
         */
        class ProfileTarget extends GlideDrawableImageViewTarget{
            ProfileTarget(ImageView v){
                super(v);
            }
            @Override
            public void onResourceReady(GlideDrawable res, GlideAnimation<? super GlideDrawable> anim) {
                super.onResourceReady(res, anim);
            }
        }

        @Override
        public void onBindViewHolder(viewHolder holder,int i) {
             // Any exception while binding is shown as a long toast with its message, and the rest
             // of that row's binding is skipped. Listeners are created fresh on each bind, so a
             // reused holder never keeps the previous row's model or actions.
             try{
                 notification_view_model vmodel = list.get(i);
                 holder.tvTitle.setText(vmodel.getTitle());
                 holder.tvBody.setText(vmodel.getBody());
                 holder.tvDate.setText(vmodel.getDate());
                 holder.Imgresponse.setImageResource(vmodel.getDrawable());
                 holder.tvResponse.setText(vmodel.getResponseText());
                 bindProfile(holder,vmodel);
                 bindImage(holder,vmodel);
                 // An empty video string marks an image-only row. Only such rows get the image
                 // click; a video row clears the one a recycled holder may still carry.
                 if (!vmodel.getVideo().isEmpty()){
                     holder.play.setVisibility(View.VISIBLE);
                     holder.play.setOnClickListener(new VideoClickListener(vmodel));
                     holder.img.setOnClickListener(null);
                 }else{
                     holder.play.setVisibility(View.GONE);
                     holder.img.setOnClickListener(new ImageClickListener(holder));
                 }
                 // The profile and row listeners are replaced on every bind, whatever the row
                 // type.
                 holder.profile.setOnClickListener(new ProfileClickListener(holder));
                 holder.lm.setOnClickListener(new RowClickListener(vmodel));
             }catch(Exception e){
                 Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
             }
        }

        /**
         * Holds the model rather than the holder, so the video string is fixed at bind time. The
         * player gets it under the extra key "notification_list.txt", and it has to read that same
         * key.
         */
        class VideoClickListener implements View.OnClickListener{
            private final notification_view_model viewModel;
            VideoClickListener(notification_view_model vmodel){
                this.viewModel = vmodel;
            }
            @Override
            public void onClick(View v){
                try {
                    String vurl = viewModel.getVideo();
                    Intent video = new Intent(notification.this, videoplayer.class);
                    // The key is only a name shared with videoplayer; no file is read here.
                    video.putExtra("notification_list.txt", vurl);
                    startActivity(video);
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Passes mode 1, so sendImage takes its bitmap from the profile view and not the main
         * image.
         */
        class ProfileClickListener implements View.OnClickListener{
            private final viewHolder holder;
            ProfileClickListener(viewHolder holder){
                this.holder = holder;
            }
            @Override
            public void onClick(View v){
                try{
                    new sendImage(1,holder).execute();
                }catch(Exception e){
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Passes mode 0, so sendImage copies the bitmap from the row's main image view.
         */
        class ImageClickListener implements View.OnClickListener{
            private final viewHolder holder;
            ImageClickListener(viewHolder holder){
                this.holder = holder;
            }
            @Override
            public void onClick(View v){
                try{
                    new sendImage(0,holder).execute();
                }catch(Exception e){
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Chooses the action from the badge that doInBackground gave the row. The trimmed url
         * field is a package name for google_badge and a phone number for whatsapp. Rows with the
         * download badge, or any other badge, do nothing. Errors from the started activities,
         * including a missing target app, end in a toast.
         */
        class RowClickListener implements View.OnClickListener{
            private final notification_view_model viewModel;
            RowClickListener(notification_view_model vmodel){
                this.viewModel = vmodel;
            }
            @Override
            public void onClick(View v){
                try{
                    switch(viewModel.getDrawable()){
                        case R.drawable.google_badge:
                            rateApp(viewModel.getUrl().trim());
                            break;
                        case R.drawable.whatsapp:
                            whatsApp(viewModel.getUrl().trim());
                            break;
                        default:
                            break;
                    }
                }catch(Exception e){
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * When Glide applies it as a module, it asks for ARGB_8888 decoding instead of Glide's
         * default format, and it registers no extra components.
         */
        public class GlideConfiguration implements GlideModule {
            @Override
            public void applyOptions(Context context, GlideBuilder builder) {
                builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
            }

            @Override
            public void registerComponents(Context context, Glide glide) {
            }
        }

        @Override
        public int getItemCount(){
            // Grows by one with each row that onProgressUpdate adds.
            return list.size();
        }
    }

    /**
     * Progress values are parsed rows. The result string is null on success and otherwise holds an
     * exception message. url and pending are not read in the shown code.
     */
    private class initialise extends AsyncTask<String,notification_view_model,String>{
        String url,pending;
        /**
         * Starts at -1 so the first increment gives 0 for the first entry.
         */
        int index = -1;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewModels = new ArrayList<>();
            listAdapter = new adapter(notification.this,viewModels);
            // Both theme layouts must contain R.id.rv, because the view is looked up in whichever
            // layout setThemes inflated.
            rv = (RecyclerView)findViewById(R.id.rv);
            // Uses the application context for the layout manager, so it does not depend on this
            // activity's theme.
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext());
            rv.setLayoutManager(manager);
            rv.setAdapter(listAdapter);
        }

        @Override
        protected String doInBackground(String[] _url) {
            try {
                for (String s:Const.webSavedList) {
                    // index starts at -1 and is raised first, so it matches the position of s in
                    // the list for the set call below.
                    index++;
                    String[] splits = s.trim().split("VLONNDENDIVINZXYZRTVLONN");
                    // For example, field 6 " WHATSAPP, Chat ,5550100" gives action "WHATSAPP",
                    // button text "Chat" and url "5550100".
                    String[] split = splits[6].trim().split(",");
                    String action = split[0].trim();
                    // Any action other than WHATSAPP or DOWNLOAD, including an empty one, keeps
                    // the store badge, so its row tap opens the store.
                    int drawable = R.drawable.google_badge;
                    if (action.equals("WHATSAPP")){
                        drawable = R.drawable.whatsapp;
                    }else if(action.equals("DOWNLOAD")){
                        drawable = R.drawable.download;
                    }
                    // Field 5 holds either an image path alone or "image<marker>video"; with the
                    // marker present imageAndVideo[1] must exist, so an image with an empty video part
                    // throws here.
                    if (splits[5].contains("VLONNDENVIDEOINZXYZRTVLONN")) {
                        String[] imageAndVideo = splits[5].trim().split("VLONNDENVIDEOINZXYZRTVLONN");
                        publishProgress(new notification_view_model(splits[2].trim(), splits[3].trim(), splits[4].trim(), imageAndVideo[0].trim(), imageAndVideo[1].trim(),splits[7].trim(),split[1].trim(),split[2].trim(), drawable));
                    }else{
                        publishProgress(new notification_view_model(splits[2].trim(), splits[3].trim(), splits[4].trim(), splits[5].trim(), "",splits[7].trim(),split[1].trim(),split[2].trim(), drawable));
                    }
                    //--------mark the saved entry as read-------
                    Const.webSavedList.set(index,new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(splits[0]).append("VLONNDENDIVINZXYZRTVLONN").toString()).append("Read").toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append(splits[2]).toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append(splits[3]).toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append(splits[4]).toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append(splits[5]).toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append(splits[6]).toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append(splits[7]).toString());
                }
                // Reached only after every entry has been parsed and rewritten, so the file is
                // written once per load and never after a parse failure.
                new object(notification.this).saveWebFile(new File(getFilesDir(),"notificationSavedList.txt"));
            } catch (Exception e){
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(notification_view_model[] progress){
            // Called on the UI thread once for each publishProgress call, so the rows appear in
            // the same order as the entries.
            super.onProgressUpdate(progress);
            try {
                // Each parsed row is added here, on the UI thread that shows the list, and
                // reported as inserted. Errors are ignored so that progress updates never stop
                // the load.
                viewModels.add(progress[0]);
                listAdapter.notifyItemInserted(viewModels.size()-1);
            }catch(Exception e){}
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null){
                showToast("error in loading");
            }else{
                showToast("successfully loaded");
            }
        }
    }

    /**
     * Holds one parsed row. The constructor order differs from the field order: date comes sixth,
     * after video, and doInBackground passes field 7 there. Button text comes seventh, url eighth
     * and the badge resource last.
     */
    private class notification_view_model{
        private String profile_pic,title,body,image,video,buttonText,url,date;
        private int drawable;
        notification_view_model(String profile_pic,String title,String body,String image,String video,String date,String buttonText,String url,int drawable) {
            this.profile_pic = profile_pic;
            this.title = title;
            this.body = body;
            this.date = date;
            this.image = image;
            this.video = video;
            this.buttonText = buttonText;
            this.drawable = drawable;
            this.url = url;
        }

        /**
         * Passed straight to Glide by bindProfile.
         */
        public String getProfilePic() {
            return profile_pic;
        }

        public void setProfilePic(String profile_pic) {
            this.profile_pic = profile_pic;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getBody() {
            return body;
        }

        /**
         * Returns the button text from field 6, which the row shows beside the badge icon.
         */
        public String getResponseText() {
            return buttonText;
        }

        public String getUrl(){
            return url;
        }

        public int getDrawable(){
            return drawable;
        }

        /**
         * Empty unless field 5 held the video separator; onBindViewHolder uses that emptiness to
         * choose between a video row and an image row.
         */
        public String getVideo(){return video;}

        /**
         * May be an http(s) URL or a local path; bindImage chooses the loader from the prefix.
         */
        public String getImage(){return image;}

        public void setVideo(String video){
            this.video = video;
        }

        public void setImage(String image){
            this.image = image;
        }

        public void setDrawable(int drawable){
            this.drawable = drawable;
        }

        public void setBody(String body){
            this.body = body;
        }

        /**
         * Writes the same field as setButtonText.
         */
        public void setResponseText(String buttonText){
            this.buttonText = buttonText;
        }

        public void setUrl(String url){
            this.url = url;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDate(String date){
            this.date = date;
        }
    }

    /**
     * Uses the activity as the toast's context and shows the text for the long duration.
     */
    private void showToast(String text){
        Toast.makeText(this,text,Toast.LENGTH_LONG).show();
    }

    private void whatsApp(String number){
        String smsNumber = number;
        Intent sendIntent = new Intent("android.intent.action.MAIN");
        sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(smsNumber) + "@s.whatsapp.net");
        startActivity(sendIntent);
    }

    private void rateApp(String packageName){
        try {
            startActivity(rateIntentForUrl("market://details", packageName));
        } catch (ActivityNotFoundException e) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details", packageName));
        }
    }

    private Intent rateIntentForUrl(String url,String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, packageName)));
        // NO_HISTORY keeps the store page off this app's back stack once the user leaves it. The
        // document or clear-on-reset flag, chosen by API level, opens it in its own task entry.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows a modal spinner, copies the bitmap of the chosen view into Const.bitmap in the
     * background, then closes the spinner and opens imageViewer. Mode 1 reads the profile view and
     * any other mode reads the main image.
     */
    private class sendImage extends AsyncTask<String,Integer,String> {
        viewHolder holder;
        private ProgressDialog progress;
        int mode;
        sendImage(int mode,viewHolder holder){
            this.holder = holder;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            progress=new ProgressDialog(notification.this);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("initialising...");
            // The dialog cannot be cancelled by the user, so it stays up until onPostExecute
            // dismisses it.
            progress.setCancelable(false);
            progress.show();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String[] files) {
            try {
                Drawable drawable = holder.img.getDrawable();
                if (mode == 1){
                    drawable = holder.profile.getDrawable();
                }
                // The cast works only when the view holds a GlideBitmapDrawable. Any other case,
                // such as no drawable loaded yet, throws and is silently dropped along with an
                // OutOfMemoryError, and Const.bitmap keeps its previous value.
                Const.bitmap = ((GlideBitmapDrawable)drawable.getCurrent()).getBitmap();
            }catch(Exception | OutOfMemoryError e){
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer[] progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // The spinner is closed before imageViewer starts, and imageViewer is started even
                // when no new bitmap was copied. Any error here is ignored.
                progress.dismiss();
                Intent intent = new Intent(notification.this,imageViewer.class);
                startActivity(intent);
            }catch(Exception e){}
            super.onPostExecute(response);
        }
    }
}
