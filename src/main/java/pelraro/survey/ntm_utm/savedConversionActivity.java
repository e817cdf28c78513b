/*
 * Lists coordinate conversions in a RecyclerView and opens the chosen one. Rows 0 and 1 are fixed
 * built-in converters, and the rows after them are custom conversions read from detail files.
 * onCreate applies the theme stored in Theme.txt. Once write-external-storage permission is
 * granted, MainListLoader rebuilds `conversions`, attaches the adapter, reads the saved
 * notification list and registers the connectivity receiver. Tapping a row either starts a
 * built-in converter activity or parses the custom file in the background and starts
 * MultipleConvertCustom. Add and edit go through save_conversion; its result reaches
 * ConversionUpdateLoader, which updates the list and rewrites savedConversionList.txt. The fields
 * pos, post and add carry the chosen row and mode from click listeners to loaders, so they must be
 * set before a loader starts.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class savedConversionActivity extends Activity implements FragmentToActivity {
	RecyclerView recyclerView;
	adapter listAdapter;
	/**
	 * Index 0 holds the world converter and index 1 the NTM converter; custom entries start at
	 * index 2 and carry their detail-file path, which savedToRecent, the delete listeners and
	 * every position check (>1, <2, -2) depend on.
	 */
	ArrayList<model> conversions;
	/**
	 * pos is the row last tapped for opening, read by ConversionOpenLoader and
	 * ConversionDetailLoader; post is the row being edited or deleted and starts at 2, the first
	 * custom slot.
	 */
	int pos=0,post=2;
	/**
	 * When true, the next parsed save_conversion result is appended to the list; when false, it
	 * replaces row post.
	 */
	private boolean add=false;
	/**
	 * Only the exact value "dark" selects the dark style and layout; any other text read from
	 * Theme.txt gives the light ones.
	 */
	private String theme="dark";
	/**
	 * Created in setThemes before any loader runs; the loaders read and write files through this
	 * shared instance.
	 */
	private object obj;
	/**
	 * Set by callback and start; nothing in this class reads these two flags back.
	 */
	private boolean startThread=false;
	private boolean network=false;
	private TextView notification_text;
	/**
	 * Assigned by MainListLoader.getCustom and read by non_exist and getCustomDefault, so it is
	 * only valid after getCustom has run.
	 */
	private File CustomPath;
   /**
    * Registered in the onPostExecute of MainListLoader and getSavedNotification, and unregistered
    * in onDestroy.
    */
   private ConnectivityChangeReceiver connectivityChangeReceiver=new ConnectivityChangeReceiver(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		// setThemes must run first because it calls super.onCreate and setContentView; every
		// findViewById made later by the loaders needs that layout.
		setThemes(savedInstanceState);
		try{
			// Returns false after asking for permission, so initialise then runs from
			// onRequestPermissionsResult or from the retry dialog instead of here.
			if(checkAndRequestPermissions()){
				initialise();
			}
		}
		catch(Exception e){
			// Only exceptions thrown while starting the loader land here; failures inside the
			// loader are reported by its own onPostExecute.
			showToast("initialisation error");
		}}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			Const.subscribe=false;
			// Throws, and is ignored, when no load succeeded and so nothing was registered.
			unregisterReceiver(connectivityChangeReceiver);
		}catch(Exception e){}
	}

	
	private void showToast(String message){
		Toast.makeText(this,message,Toast.LENGTH_LONG).show();
	}
	/**
	 * setTheme has to come before super.onCreate and setContentView, so each branch repeats that
	 * order rather than sharing it. The chosen theme also picks which of the two layouts is
	 * inflated.
	 */
	private void setThemes(Bundle savedInstanceState) {
		theme="dark";
		obj=new object(this);
		// When Theme.txt does not exist, theme stays "dark" from the line above.
		File file=new File(getFilesDir(),"Theme.txt");
		if(file.exists()){
			theme=obj.ReadFile(file);
		}

		if(theme.equals("dark")){
			setTheme(R.style.AppTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.saved_conversion_view);
		}
		else{
			setTheme(R.style.AppTheme1);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.saved_conversion_view_light);
		}
	}


	/**
	 * Only WRITE_EXTERNAL_STORAGE is checked. The request code 1 must match the case that
	 * onRequestPermissionsResult handles.
	 */
	private  boolean checkAndRequestPermissions() {
		int externalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (externalStoragePermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		   if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray (new String[listPermissionsNeeded.size()]), 1);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request codes other than 1 are ignored.
		switch (requestCode) {
			case 1:{
				Map<String, Integer > perms = new HashMap<String, Integer>();
				// Initial 
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
				// Fill with results 
				if (grantResults.length > 0) {
					// Each returned permission overwrites the seeded entry with its real result,
					// so the check below sees the actual grant state.
					for (int i=0;
						i < permissions.length;
						i++) perms.put(permissions[i], grantResults[i]);
					// Check for write external storage
					if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						initialise();
					} else{
						// Permission Denied  
						// shouldShowRequestPermissionRationale is true if the permission was 
						// denied previously.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// The same listener serves both buttons, so OK asks again and Cancel
							// finishes the activity.
							showDialogOK("External storage permission required for this app.",new PermissionRetryListener());
						} else{
							// When the user has chosen not to be asked again, no dialog is shown
							// and the list stays unloaded until the activity is started again with
							// the permission granted.
							Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
						}

					}
				}
			}
			break;

		}
	}

	/**
	 * Both buttons of the rationale dialog use this listener. OK asks for the permission again,
	 * as onCreate does; Cancel closes the activity.
	 */
	class PermissionRetryListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which tells the two buttons apart because showDialogOK attaches this single listener
			// to both.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Repeats the onCreate sequence: the list loads at once if the permission has
					// since been granted, otherwise a new request is made.
					if(checkAndRequestPermissions()){
						initialise();
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					finish();
					break;
			}
		}



	}
	/**
	 * The same listener is passed as both the positive and the negative handler, so the listener
	 * must check which button was pressed.
	 */
	private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton("OK", okListener)
			.setNegativeButton("Cancel", okListener)
			.create()
			.show();
	}
	@Override
	public void callback(boolean flag) {
		if(!flag){
			network=false;
			startThread=false;
		}
		else{
			network=true;
			startThread=true;
			start();
		}

	}

	private void start() {
		startThread=true;
		// Relies on Const.fetchUri having been assigned by MainListLoader or getSavedNotification.
		// The address comes from the feed.url system property, with a built-in fallback.
		Const.fetchUri.getDataFromWeb(System.getProperty("feed.url", "https://feed.example"));
	}



	private Handler handler;
	/**
	 * Handler(Callback) binds to the looper of the constructing thread. The activity is
	 * constructed on the main thread, so MessageHandlerCallback runs there and may touch views.
	 */
	public savedConversionActivity(){
		Handler.Callback callback=new MessageHandlerCallback();
		handler=new Handler(callback);
	}

	class MessageHandlerCallback implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			// what 1 shows the notification count and plays the sound; what 2 shows the text
			// stored under "TOAST" in the message bundle. Other codes are ignored.
			switch(msg.what){
				case 1:
					ringtone();
					break;
				case 2:
					try{
						Bundle bundle=msg.getData();
						String message=bundle.getString("TOAST");
						Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
					}
					catch(Exception e){
						// When the bundle has no "TOAST" entry, makeText receives null, and any
						// exception it raises is shown as its own message here.
						Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
					}
					break;
			}

			// Returning false lets Handler.handleMessage run after this callback as well.
			return false;
		}

	}


	/**
	 * notification_text is only assigned in MainListLoader.onPreExecute. If this runs before that,
	 * the catch shows the error text instead of the count and sound.
	 */
	private void ringtone() {
		try{
			notification_text.setVisibility(View.VISIBLE);
			// The empty-string prefix turns the list size into text; this is needed because
			// setText with a plain int would be treated as a resource id.
			notification_text.setText(""+Const.webSavedList.size());

			// Uses the system default notification sound rather than a bundled one.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(this,notification);
			r.play();
		}
		catch(Exception e){
			Toast.makeText(this,"Err: "+e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * From Honeycomb on, the loader runs on the thread pool so it is not queued behind other
	 * AsyncTasks on the serial executor. Any exception while starting it is ignored.
	 */
	private void initialise() {
		try{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new MainListLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} 
			else {
				new MainListLoader().execute(new String[0]);
			}
			 
		}
		catch(Exception e){

		}
	}

	/**
	 * ConversionOpenLoader reads conversions.get(pos), so the caller must set pos first;
	 * OpenItemClickListener does this.
	 */
	private void open() {
		try{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new ConversionOpenLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} 
			else {
				new ConversionOpenLoader().execute(new String[0]);
			}
		}
		catch(Exception e){

		}
	}
	/**
	 * Opens save_conversion with request code 16. For an edit it passes the detail path of row
	 * post; for an add it passes an empty string.
	 */
	private void edit(boolean add){
		Intent in = null;
		try {
			in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.save_conversion"));
		} catch (ClassNotFoundException e) {
			// A missing activity class is rethrown as an Error, which the Exception catches in the
			// click listeners do not catch.
			throw new NoClassDefFoundError(e.getMessage());
		}
		if(!add){
			in.putExtra("conversion",conversions.get(post).getPath().toString());}
		else{
			in.putExtra("conversion","");
		}
		startActivityForResult(in,16);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so save_conversion must finish with
		// result code 16. Any other result, including a cancel, leaves the list unchanged.
		switch(resultCode){
			case 16:
				getData(data);
				break;
		}
	}

	/**
	 * The Intent from save_conversion goes to ConversionUpdateLoader, which reads its "conversion"
	 * extra as a file path.
	 */
	private void getData(Intent data) {
		try{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new ConversionUpdateLoader(data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} 
			else {
				new ConversionUpdateLoader(data).execute(new String[0]);
			}
		}
		catch(Exception e){

		}
	}

	// Stores the paths of the custom conversions; the first two entries are the built-in converters
	private void savedToRecent(){
		StringBuilder builder=new StringBuilder();
		// i starts at -1 so that the first pass makes it 0. Built-in rows 0 and 1 are skipped. For
		// example, rows [world, ntm, /c/a/detail.txt, /c/b/detail.txt] are written as
		// "/c/a/detail.txt\n/c/b/detail.txt"; the trim removes the final newline.
		int i=-1;
		for(model item:conversions){
			i++;
			if(i>1){
				builder.append(item.getPath()+"\n");
			}
		}
		// Writes synchronously on whatever thread calls it; callers include worker threads in
		// MainListLoader and the UI thread in the delete listener.
		obj.WriteFile(new File(getFilesDir(),"savedConversionList.txt"),builder.toString().trim());
	}

	/**
	 * Binds each model to a saved_conversion_row_view row. It holds the same list object as
	 * conversions, so a removal here also changes the activity's list.
	 */
	public class adapter extends RecyclerView.Adapter<viewHolder> {
		private ArrayList<model> list = new ArrayList<model>();
		private Activity context;
		public adapter(Activity context, ArrayList<model> listData) {
			this.context = context;
			// Stores the reference it is given, so the activity and the adapter stay in step only
			// while MainListLoader does not replace conversions with a new list.
			this.list = listData;
		}
		@Override
		public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View view = layoutInflater.inflate(R.layout.saved_conversion_row_view, parent, false);
			viewHolder listHolder = new viewHolder(view);
			return listHolder;
		}
		@Override
		public void onBindViewHolder(viewHolder holder, int position) {
			try{
				// Edit and delete are shown only for custom rows. The built-in converters at
				// positions 0 and 1 cannot be changed.
				if(position>1){
					holder.edit.setVisibility(View.VISIBLE);
					holder.delete.setVisibility(View.VISIBLE);
				}
				else{
					holder.edit.setVisibility(View.GONE);
					holder.delete.setVisibility(View.GONE);
				}
				// each icon's word hides and shows with it
				((View)holder.edit.getParent()).setVisibility(holder.edit.getVisibility());
				((View)holder.delete.getParent()).setVisibility(holder.delete.getVisibility());
				// A binding failure, such as a null field in the model, is shown as a toast and
				// leaves the row partly bound.
				model model = list.get(position);
				holder.tvTitle.setText(model.getTitle());
				holder.tvSubTitle.setText(model.getSubTitle());
				holder.tvDescription.setText(model.getDescription());
				bindImage(holder,model);
				// Each listener captures the position at bind time. Deleting a row rebinds the
				// rows after it, which keeps the captured positions current.
				holder.delete.setOnClickListener(new DeleteItemClickListener(position));
				holder.edit.setOnClickListener(new EditItemClickListener(position));
				holder.lm.setOnClickListener(new OpenItemClickListener( position));
			}
			catch(Exception e){
				Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
			}

		}
		private void bindImage(viewHolder holder, model model) {
			// A non-empty image path is loaded through Glide from a file Uri. Disk and memory
			// caching are off, so each bind reads the file again and a replaced image shows up. An
			// empty path, as on the built-in rows, falls back to the drawable id.
			String path=model.getImg().trim();
			if(!path.trim().isEmpty()){
				final String imageUriString;
				File file=new File(path);
				imageUriString= Uri.fromFile(file).toString();
				Glide.with(context).load(imageUriString).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.img);
			}
			else{
				holder.img.setImageResource(model.getImg1());
			}
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		/**
		 * Rows 0 and 1 start their built-in converter with request code 1. Any other row builds a
		 * popup menu from R.menu.save, using the activity as its item listener.
		 */
		class ItemOpenClickListener implements View.OnClickListener{
			private final int position;
			public ItemOpenClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					Intent in;

					pos=position;
					// pos==0 and pos==1 are tested separately; for pos below 0 neither branch
					// runs.
					if(pos<2){
						if(pos==0){
							try {
								in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvertWorld"));
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							startActivityForResult(in,1);} 
						if(pos==1){
							try {
								in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvert"));
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							startActivityForResult(in,1);}
					}
					else{
						PopupMenu popupmenu=new PopupMenu(savedConversionActivity.this,view);
						popupmenu.setOnMenuItemClickListener((PopupMenu.OnMenuItemClickListener) savedConversionActivity.this);
						MenuInflater inflater=popupmenu.getMenuInflater();
						inflater.inflate(R.menu.save,popupmenu.getMenu());
						
					}

				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}

		}
		/**
		 * Attached to each row's lm layout. Rows 0 and 1 start MultipleConvertWorld or
		 * MultipleConvert; every other row calls open, which reads the row's detail file off the
		 * UI thread.
		 */
		class OpenItemClickListener implements View.OnClickListener{
			private final int position;
			public OpenItemClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					pos=position;
					if(pos<2){
						Intent in;
						if(pos==0){
							try {
								in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvertWorld"));
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							startActivityForResult(in,1);} 
						if(pos==1){
							try {
								in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvert"));
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							startActivityForResult(in,1);}
					}
					else{
						open();
				
					}
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				} 
			}

		}
		/**
		 * Does the same as OpenItemClickListener: it records pos and chooses between a built-in
		 * activity and open.
		 */
		class ItemMenuClickListener implements View.OnClickListener{
			private final int position;
			public ItemMenuClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					pos=position;
					if(pos<2){
						Intent in;
						if(pos==0){
							try {
								in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvertWorld"));
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							startActivityForResult(in,1);} 
						if(pos==1){
							try {
								in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvert"));
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							startActivityForResult(in,1);}
					}
					else{
						open();
				
					}
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				} 
			}

		}
		/**
		 * Same behaviour as OpenItemClickListener and ItemMenuClickListener.
		 */
		class ItemActionClickListener implements View.OnClickListener{
			private final int position;
			public ItemActionClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					pos=position;
					if(pos<2){
						Intent in;
						if(pos==0){
							try {
								in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvertWorld"));
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							startActivityForResult(in,1);} 
						if(pos==1){
							try {
								in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvert"));
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							startActivityForResult(in,1);}
					}
					else{
						open();
				
					}
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				} 
			}

		}
		/**
		 * For custom rows it deletes the whole folder that holds the detail file, removes the row,
		 * rebinds the rows after it and saves the shortened list. Taps on rows 0 and 1 do nothing.
		 */
		class DeleteItemClickListener implements View.OnClickListener{
			private final int position;
			public DeleteItemClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					if(position>1){
						post=position;
						// getPath holds the detail file, so its parent is the conversion's own
						// folder. For example, /CUSTOM/A/detail.txt removes /CUSTOM/A and
						// everything in it.
						File file=new File(list.get(position).getPath()).getParentFile();
						if(file.exists()){
							obj.deleteRecursive(file);
						}   
						list.remove(position);
						notifyItemRemoved(position);
						// Called after the removal, so the rows that shifted up are rebound and
						// their listeners get their new positions.
						notifyItemRangeChanged(position, getItemCount());
						// Persisting right away keeps savedConversionList.txt from listing the
						// removed path at the next load.
						savedToRecent();
						showToast("removed");
					}
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}

		}
		/**
		 * Sets post and clears add before edit, so the save_conversion result replaces this row
		 * instead of being appended.
		 */
		class EditItemClickListener implements View.OnClickListener{
			private final int position;
			public EditItemClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					post=position;
					add=false;
					edit(add);
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				} 
			}

		}
		/**
		 * Maps row n to entry n-2 of the custom folder's listFiles result, skipping the two
		 * built-in rows; row 4, for example, deletes files[2]. Rows 0 and 1 only show "Unable to
		 * remove".
		 */
		class RemoveConversionClickListener implements View.OnClickListener{
			private final int position;
			public RemoveConversionClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					if(position>1){
						File Customfile=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"COORDINATE CONVERSION/CUSTOM");
						if(Customfile.exists()){
							// Deletion needs the folder order from listFiles to match the list
							// order; nothing here sorts it.
							File[] files=Customfile.listFiles();
							// An index past the end of the listing throws. The catch shows the
							// message, and the row stays in the list because the removal below is
							// skipped.
							new object().deleteRecursive(files[position-2]);
						}
						list.remove(position);
						notifyItemRemoved(position);
						showToast("removed");
					}else{
						showToast("Unable to remove");
					}
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}

		}
		/**
		 * Same folder mapping as RemoveConversionClickListener, but it also records post and shows
		 * no message for rows 0 and 1.
		 */
		class RemoveFileClickListener implements View.OnClickListener{
			private final int position;
			public RemoveFileClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					if(position>1){
						post=position;
						File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"COORDINATE CONVERSION/CUSTOM");
						if(file.exists()){
							File[] files=file.listFiles();
							new object().deleteRecursive(files[position-2]);
						}   
						list.remove(position);
						notifyItemRemoved(position);
						showToast("removed");
					}
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}

		}
		/**
		 * Same as RemoveFileClickListener, but rows 0 and 1 get the "Unable to remove" message.
		 */
		class RemoveCustomClickListener implements View.OnClickListener{
			private final int position;
			public RemoveCustomClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					if(position>1){
						post=position;
						File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"COORDINATE CONVERSION/CUSTOM");
						if(file.exists()){
							File[] files=file.listFiles();
							new object().deleteRecursive(files[position-2]);
						}   
						list.remove(position);
						notifyItemRemoved(position);
						showToast("removed");
					}else{
						showToast("Unable to remove");
					}
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}

		}
		/**
		 * Shows the folder path it is about to delete before deleting it, using the same n-2
		 * mapping as the other remove listeners.
		 */
		class DeleteFileClickListener implements View.OnClickListener{
			private final int position;
			public DeleteFileClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				try{
					if(position>1){
						File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"COORDINATE CONVERSION/CUSTOM");
						if(file.exists()){
							File[] files=file.listFiles();
							showToast(""+files[position-2]);
							new object().deleteRecursive(files[position-2]);
						}   
						list.remove(position);
						notifyItemRemoved(position);
						showToast("removed");
					}else{
						showToast("Unable to remove");
					}
				}
				catch(Exception e){
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Reads the detail file of row pos on a worker thread and starts MultipleConvertCustom with
	 * its fields. doInBackground returns null on success and a message on failure; onPostExecute
	 * acts on that. The ProgressBar shows while it runs.
	 */
	class ConversionOpenLoader extends AsyncTask<String,String,String>{

		String[] defaults={"",""};
		ArrayList<String> results;
		ProgressBar prg; 
		String data="";
		public ConversionOpenLoader(){
			// Looking up the view here means the loader must be constructed after setContentView
			// has run.
			prg=(ProgressBar)findViewById(R.id.prg);

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prg.setVisibility(View.VISIBLE);

		}

		@Override
		public void onProgressUpdate(String[]message){

		}

		@Override
		protected String doInBackground(String[] params) {
			try{
				results=new ArrayList<String>();
				Thread.sleep(1000);
			}
			catch(Exception e){
				return e.getMessage();
			}
			try{
				File file;
				// For rows 0 and 1, results stays empty and null is returned, but
				// OpenItemClickListener does not send those rows here.
				if(pos>1){model selected=conversions.get(pos);
					file=new File(selected.getPath());
					if(!file.exists()){
						return "not existing";
					}
					else{
						data=obj.ReadFile(file);
						// The file is split on its field separator and fields 0, 1, 2 and 4 are
						// kept; field 3 is skipped. For fields a,b,c,d,e,f where f joins g and h
						// with the update separator, results become a,b,c,e,g,h.
						String[] contents=data.split("VLONNDEMCLASSEMSVLONN");
						results.add(contents[0]);
						results.add(contents[1]);
						results.add(contents[2]);
						results.add(contents[4]);
						// With no update separator in the last field, that field is added whole.
						// When the file has exactly five fields, field 4 is added twice.
						String elements=contents[contents.length-1];
						if(elements.contains("VLONNDEMUPDATEDEMSVLONN")){
							contents=elements.split("VLONNDEMUPDATEDEMSVLONN");
							for(int i=0;i<contents.length;i++){
								String element=contents[i];
								results.add(element);
							}
						}
						else{
							results.add(elements);
						}

					}
				}   

			}
			catch(Exception e){
			}
			return null;
		}
		/**
		 * Shows the message in a plain dialog with no buttons; it is dismissed by tapping outside
		 * or pressing back.
		 */
		private void LoadMore(String message){
			AlertDialog.Builder builder;  
			builder=new AlertDialog.Builder(savedConversionActivity.this);
			builder.setMessage(message);
			AlertDialog alert=builder.create();
			alert.show();
		}
		@Override
		protected void onPostExecute(String result) {
			prg.setVisibility(View.GONE);
			if(result!=null){
				showToast("file reading error");
			}
			else{
				try{
					Intent in;
					try {
						in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.MultipleConvertCustom"));
						in.putStringArrayListExtra("conversion",results);
						startActivity(in);
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				catch(Exception e){
					showToast(e.getMessage());
				}
			}

		}
		/**
		 * Sorts newest first by swapping the arguments. For modification times 200 and 100,
		 * compare(f100, f200) is Long.compare(200, 100) = 1, so f200 comes first.
		 */
		class OpenReverseDateComparator implements Comparator {
			@Override
			public int compare(Object first, Object second) {
				File file1=(File) first;
				File file2 =(File) second;
				return Long.compare(file2.lastModified(), file1.lastModified());

			}
		}

		/**
		 * Builds a MainListLoader only to call its getThemes. That call rewrites Theme.txt and
		 * recreates the activity, so the loader is never executed.
		 */
		class OpenThemeClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				add=true;
				new MainListLoader().getThemes();
			}

		}
		/**
		 * Sets add so that the save_conversion result is appended as a new row.
		 */
		class OpenMoreClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				add=true;
				edit(add);
			}

		}
		/**
		 * Hides the badge, then records the current notification count and opens the notification
		 * screen through MainListLoader.notification.
		 */
		class OpenNotificationClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				notification_text.setVisibility(View.GONE);
				new MainListLoader().notification();
			}

		}

	}

	/**
	 * Parses the file named by the Intent's "conversion" extra into a model and appends it or puts
	 * it at post. The model's path is empty, so savedToRecent would write a blank line for it.
	 */
	class ConversionEditLoader extends AsyncTask<String,String,String> {
		private final Intent data;
		ConversionEditLoader(Intent data){
			this.data=data;
		}
		@Override
		protected String doInBackground(String[] params) {
			try{
				Thread.sleep(1000);
			}
			catch(Exception e){
				return e.getMessage();
			}
			try{
				File file=new File(data.getStringExtra("conversion"));
				String content=new object().ReadFile(file);
				String[] texts=content.split("VLONNDEMCLASSEMSVLONN");
				// The detail file's field order is image path, title, subtitle, description, which
				// matches the order of the model constructor's parameters after the drawable id.
				savedConversionActivity.model model=new model(R.drawable.appicon,texts[0],texts[1],texts[2],texts[3],"");
				// A parse failure is caught without changing the list, but onPostExecute still
				// notifies the adapter as if a row had been added or changed.
				if(add){
					conversions.add(model);
				}  
				else{
					conversions.set(post,model);

				}
			}
			catch(Exception e){

			}
			return null;

		}
		@Override
		protected void onPostExecute(String result) {
			if(add){
				// Inserted rows are always the last index, because add appends.
				listAdapter.notifyItemInserted(conversions.size() - 1);
				recyclerView.smoothScrollToPosition(conversions.size() - 1);
			}
			else{
				listAdapter.notifyItemChanged(post);
			}
		}

		@Override
		public void onProgressUpdate(String[]message){

		}
	}

	/**
	 * Same parsing and list update as ConversionEditLoader. It also stores an empty path in the
	 * model, and it uses a new object helper instead of the activity's obj.
	 */
	class ConversionInsertLoader extends AsyncTask<String,String,String> {
		private final Intent data;
		ConversionInsertLoader(Intent data){
			this.data=data;
		}
		@Override
		protected String doInBackground(String[] params) {
			try{
				Thread.sleep(1000);
			}
			catch(Exception e){
				return e.getMessage();
			}
			try{
				File file=new File(data.getStringExtra("conversion"));
				String content=new object().ReadFile(file);
				String[] texts=content.split("VLONNDEMCLASSEMSVLONN");
				savedConversionActivity.model model=new model(R.drawable.appicon,texts[0],texts[1],texts[2],texts[3],"");
				if(add){
					conversions.add(model);
				}  
				else{
					conversions.set(post,model);

				}
			}
			catch(Exception e){

			}
			return null;

		}
		@Override
		protected void onPostExecute(String result) {
			if(add){
				listAdapter.notifyItemInserted(conversions.size() - 1);
				recyclerView.smoothScrollToPosition(conversions.size() - 1);
			}
			else{
				listAdapter.notifyItemChanged(post);
			}
		}

		@Override
		public void onProgressUpdate(String[]message){

		}
	}

	/**
	 * The loader getData runs after save_conversion returns. Unlike the other two, it stores the
	 * file path in the model, so savedToRecent persists the new or edited entry.
	 */
	class ConversionUpdateLoader extends AsyncTask<String,String,String> {
		private final Intent data;
		ConversionUpdateLoader(Intent data){
			this.data=data;
		}
		@Override
		protected String doInBackground(String[] params) {
			try{
				Thread.sleep(1000);
			}
			catch(Exception e){
				return e.getMessage();
			}
			try{
				File file=new File(data.getStringExtra("conversion"));
				// The "conversion" extra must be a path to a readable detail file. With a missing
				// extra, new File(null) throws, and the catch leaves the list unchanged.
				String content=obj.ReadFile(file);
				String[] texts=content.split("VLONNDEMCLASSEMSVLONN");
				savedConversionActivity.model model=new model(R.drawable.appicon,texts[0],texts[1],texts[2],texts[3],file.toString());
				if(add){
					conversions.add(model);
				}  
				else{
					conversions.set(post,model);

				}
			}
			catch(Exception e){

			}
			return null;

		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread before the adapter is notified, so the saved list already
			// matches conversions when the row appears.
			savedToRecent();
			if(add){
				listAdapter.notifyItemInserted(conversions.size() - 1);
				recyclerView.smoothScrollToPosition(conversions.size() - 1);
			}
			else{
				listAdapter.notifyItemChanged(post);
			}
		}
		@Override
		public void onProgressUpdate(String[]message){

		}
		/**
		 * Oldest first: Long.compare(file1, file2) on modification times puts the smaller
		 * timestamp earlier.
		 */
		class EditDateComparator implements Comparator {
			@Override
			public int compare(Object first, Object second) {
				File file1=(File) first;
				File file2 =(File) second;
				return Long.compare(file1.lastModified(), file2.lastModified());

			}

		}
		/**
		 * Same theme toggle as OpenThemeClickListener: it uses a MainListLoader only for its
		 * getThemes method.
		 */
		class EditThemeClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				add=true;
				new MainListLoader().getThemes();
			}

		}

		/**
		 * Starts the Register activity without waiting for a result.
		 */
		class EditRegisterClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				Intent in = null;
				try {
					in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.Register"));
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				startActivity(in);

			}

		}
		class EditNotificationClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				notification_text.setVisibility(View.GONE);
				new MainListLoader().notification();
			}

		}
		class EditMoreClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				add=true;
				edit(add);
			}

		}
	}

	/**
	 * Looks up the row's views once per holder so that onBindViewHolder does not search the view
	 * tree on every bind. The ids come from saved_conversion_row_view.
	 */
	private class viewHolder  extends RecyclerView.ViewHolder{
		public TextView tvTitle, tvSubTitle, tvDescription;
		public LinearLayout lm,ledit;
		public CircleImageView img;
		public ImageView edit,delete;
		public viewHolder(View v) {
			super(v);
			delete=(ImageView)v.findViewById(R.id.remove);
			edit=(ImageView)v.findViewById(R.id.edit);
			lm=(LinearLayout)v.findViewById(R.id.lm);
			ledit=(LinearLayout)v.findViewById(R.id.ledit);
			img=(CircleImageView)v.findViewById(R.id.Img);
			tvTitle=(TextView)v.findViewById(R.id.title);
			tvSubTitle=(TextView)v.findViewById(R.id.sub_title);
			tvDescription=(TextView)v.findViewById(R.id.description);
		}

	}

	/**
	 * img is the fallback drawable id and image is an image-file path. path is the detail-file
	 * path for custom rows and empty for built-in rows.
	 */
	private class model {
		private int img;
		private String title,description,sub_title,image,path;
		/**
		 * The drawable id comes first, then image path, title, subtitle, description and path.
		 * Callers pass the detail file's split fields in file order to match.
		 */
		model(int img,String image,String title,String sub_title,String description,String path) {
			this.image=image;
			this.img=img;
			this.title=title;
			this.sub_title=sub_title;
			this.description=description;
			this.path=path;
		}
		public String getImg(){
			return image;
		}
		public int getImg1(){
			return img;
		}
		public String getTitle(){
			return title;
		}
		public String getSubTitle(){
			return sub_title;
		}
		public String getDescription(){
			return description;
		}
		public String getPath(){
			return path;
		}
		public void setImg1(int img){
			this.img=img;
		}
		public void setImg(String image){
			this.image=image;
		}
		public void setDescription(String description){
			this.description=description;
		}
		public void setTitle(String title){
			this.title=title;
		}
		public void setSubTitle(String sub_title){
			this.sub_title=sub_title;
		}
		public void setPath(String path){
			this.path=path;
		}
	}

	/**
	 * Reads detail.txt from folder pos-2 of the external custom directory and opens
	 * MultipleConvertCustom with fields 0, 2 and 4 plus the parts of the last field. onPostExecute
	 * does not check the result, so the activity is started even after a failure.
	 */
	class ConversionDetailLoader extends AsyncTask<String,String,String> {

		String[] defaults={"",""};
		ArrayList<String> results;
		ProgressDialog progressDialog; 
		String data="";
		public ConversionDetailLoader(){
			progressDialog=new ProgressDialog(savedConversionActivity.this);

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setCancelable(false);
			progressDialog.setMessage("reading data..");
			progressDialog.show();

		}

		/**
		 * Would show the first published message, but doInBackground never calls publishProgress.
		 */
		@Override
		public void onProgressUpdate(String[]message){
			showToast(message[0]);
		}

		@Override
		protected String doInBackground(String[] params) {
			try{
				results=new ArrayList<String>();
				File file;
				Thread.sleep(1000);
				try{
					if(pos>1){
						String absolutePath=Environment.getExternalStorageDirectory().getAbsolutePath();
						File customDir=new File(absolutePath,"COORDINATE CONVERSION/CUSTOM");
						if(customDir.exists()){
							File[] files=customDir.listFiles();
							// Guards the folder index. When the folder is out of range, data stays
							// empty and split yields one element, so contents[2] throws, the outer
							// catch returns its message, and results keeps what was added before.
							if(files.length>pos-2){
								File path=files[pos-2];
								file=new File(path,"detail.txt");
								FileInputStream fis=new FileInputStream(file);
								DataInputStream dis =new DataInputStream(fis);
								BufferedReader br=new BufferedReader(new InputStreamReader(dis));
								String line="";
								while((line=br.readLine())!=null){
									// readLine strips line endings, so "\n" is added back to keep
									// multi-line fields intact; the final field ends with a
									// newline.
									data=data+line+"\n";
								}
								dis.close();
							}
							String[] contents=data.split("VLONNDEMCLASSEMSVLONN");
							results.add(contents[0]);
							results.add(contents[2]);
							results.add(contents[4]);
							String elements=contents[contents.length-1];
							if(elements.contains("VLONNDEMUPDATEDEMSVLONN")){
								contents=elements.split("VLONNDEMUPDATEDEMSVLONN");
								for(int i=0;i<contents.length;i++){
									String element=contents[i];
									results.add(element);
								}
							}
							else{
								results.add(elements);
							}
						}  }}catch(IOException e){}

			}
			catch(Exception e){
				return e.getMessage();
			}
			return null;

		}
		private void LoadMore(String message){
			AlertDialog.Builder builder;  
			builder=new AlertDialog.Builder(savedConversionActivity.this);
			builder.setMessage(message);
			AlertDialog alert=builder.create();
			alert.show();
		}
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			savedConversionActivity activity = savedConversionActivity.this;
			Intent intent = null;
			try {
				intent = new Intent(activity, Class.forName("pelraro.survey.ntm_utm.MultipleConvertCustom"));
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			intent.putStringArrayListExtra("conversion",results);
			startActivity(intent);
		}
	}

	/**
	 * Loads the saved web notifications into Const.webSavedList on a worker thread, then on the UI
	 * thread plays the alert if any entry is marked "Update" and registers the connectivity
	 * receiver.
	 */
	private class getSavedNotification extends AsyncTask<String,String,String>{
		ProgressDialog progressDialog=new ProgressDialog(savedConversionActivity.this);
		boolean ring=false,read=false;
		public getSavedNotification(){

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Initialising");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String[] params) {
			try{
				Thread.sleep(1000);
				ReadWebSavedListFile();
			}
			catch(Exception e){}
			return null;
		}

		/**
		 * Creates Const.fetchUri with this activity's handler so that later fetch results reach
		 * MessageHandlerCallback. It then rebuilds Const.webSavedList from
		 * notificationSavedList.txt.
		 */
		private void ReadWebSavedListFile() {
			Const.webSavedList=new ArrayList<String>();
			Const.fetchUri=new FetchUri(savedConversionActivity.this,handler);
			File file=new File(getFilesDir(),"notificationSavedList.txt");
			if(file.exists()){
				try{
					FileInputStream fis=new FileInputStream(file);
					DataInputStream dis =new DataInputStream(fis);
					BufferedReader br=new BufferedReader(new InputStreamReader(dis));
					String strLine;
					StringBuilder stringBuilder=new StringBuilder();
					while ((strLine = br.readLine()) != null)   {
						stringBuilder.append(strLine+"\n");

					}
					br.close();
					String value=stringBuilder.toString().trim();
					// Each non-blank record is kept whole, and its second divider-separated part
					// decides read. For example, records "x‹div›Update" and "y‹div›Other" give two
					// list entries and read = true.
					String[] values=value.split("VLONNDENCLASSINZXYZRTVLONN");
					for(int i=0;i<values.length;i++){
						String texts=values[i];
						if(!texts.trim().isEmpty()){
							Const.webSavedList.add(texts);
							// A record with no divider has no part [1] and throws. That is not an
							// IOException, so it escapes to doInBackground's catch and ends
							// reading early.
							String text=texts.split("VLONNDENDIVINZXYZRTVLONN")[1];
							if(text.trim().equals("Update")){
								read=true;
							}}
					}
				}

				catch(IOException e){

				}
			}   
		}

		/**
		 * Runs even when reading failed, because doInBackground swallows every exception and
		 * returns null.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(read){
				ringtone();
			}
			IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			// Each call registers the receiver again; onDestroy unregisters it only once.
			registerReceiver(connectivityChangeReceiver,intentFilter);
		}
	}

	/**
	 * The loader initialise starts. onPreExecute, on the UI thread, replaces conversions and the
	 * adapter and wires the header buttons. doInBackground fills the list in row order and reads
	 * the notifications. onPostExecute refreshes the list, rings if needed and registers the
	 * receiver.
	 */
	class MainListLoader extends AsyncTask<String,String,String>{
		boolean ring=false,read=false;
		String defaults,url;
		int index=-1;
		public MainListLoader(){

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list each run means a second run starts from empty instead of duplicating
			// rows; the new adapter below shares this same list.
			conversions=new ArrayList<savedConversionActivity.model>();

			Const.fetchUri=new FetchUri(savedConversionActivity.this,handler);
			listAdapter=new adapter(savedConversionActivity.this, conversions);
			// notification_text and the click targets are looked up here, so the fields and
			// buttons work only after this loader has started.
			recyclerView=(RecyclerView)findViewById(R.id.savedConversionList);
			LinearLayoutManager mLayoutManager=new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(listAdapter);
			ImageView img=(ImageView)findViewById(R.id.add);
			img.setOnClickListener(new MainAddClickListener());
			LinearLayout theme=(LinearLayout)findViewById(R.id.theme);
			theme.setOnClickListener(new MainThemeClickListener());
			notification_text=(TextView)findViewById(R.id.notification_text);
			RelativeLayout notification=(RelativeLayout)findViewById(R.id.notification);
			notification.setOnClickListener(new MainNotificationClickListener());
		}

		/**
		 * Writes the opposite of the current theme to Theme.txt, then recreates the activity.
		 * onCreate's setThemes then reads the new value; for example, "dark" becomes "light".
		 */
		private void getThemes() {
			File file=new File(getFilesDir(),"Theme.txt");
			String value;
			if(theme.equals("dark")){
				value="light";
				obj.WriteFile(file,value);
			}
			else{
				value="dark";
				obj.WriteFile(file,value);
			}
			recreate();
		}

		/**
		 * Records the current count of web notifications in webRead.txt before opening the
		 * notification screen with Const.INTENT_NOTIFICATION. If the notification class cannot be
		 * found, the Error is not caught by the Exception handler.
		 */
		private void notification() {
			try{
				File webReadFile=new File(getFilesDir(),"webRead.txt");
				obj.WriteFile(webReadFile,""+Const.webSavedList.size());
				Intent in;
				try {
					in = new Intent(savedConversionActivity.this, Class.forName("pelraro.survey.ntm_utm.notification"));
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				startActivityForResult(in,Const.INTENT_NOTIFICATION);
			}
			catch(Exception e){
				showToast("unable to start activity");
			}  
		}

		@Override
		protected String doInBackground(String[] params) {
			// The order matters: world and NTM are added first so that they sit at indices 0 and
			// 1. Any exception stops the remaining steps, and onPostExecute then shows "error in
			// loading" without registering the receiver.
			try{
				getWorld();
				getNTM();
				getCustom();
				ReadWebSavedListFile();
			}
			catch(Exception e){
				return e.getMessage();
			}
			return null;
		}
		/**
		 * Same reading as getSavedNotification's copy, but an exception here sets this loader's
		 * result and skips list refresh and receiver registration.
		 */
		private void ReadWebSavedListFile() {
			Const.webSavedList=new ArrayList<String>();
			Const.fetchUri=new FetchUri(savedConversionActivity.this,handler);
			File file=new File(getFilesDir(),"notificationSavedList.txt");
			if(file.exists()){
				try{
					FileInputStream fis=new FileInputStream(file);
					DataInputStream dis =new DataInputStream(fis);
					BufferedReader br=new BufferedReader(new InputStreamReader(dis));
					String strLine;
					StringBuilder stringBuilder=new StringBuilder();
					while ((strLine = br.readLine()) != null)   {
						stringBuilder.append(strLine+"\n");

					}
					br.close();
					String value=stringBuilder.toString().trim();
					String[] values=value.split("VLONNDENCLASSINZXYZRTVLONN");
					for(int i=0;i<values.length;i++){
						String texts=values[i];
						if(!texts.trim().isEmpty()){
							Const.webSavedList.add(texts);
							String text=texts.split("VLONNDENDIVINZXYZRTVLONN")[1];
							if(text.trim().equals("Update")){
								read=true;
							}}
					}
				}

				catch(IOException e){

				}
			}   
		}

		/**
		 * A saved list file takes priority. A folder scan, with a default entry when no custom
		 * folders exist, is used only when savedConversionList.txt does not exist yet.
		 */
		private void getCustom() {
			CustomPath=obj.getAppFolder("COORDINATE CONVERSION/CUSTOM");
			File file=new File(getFilesDir(),"savedConversionList.txt");
			if(file.exists()){
				exist(file);
			}
			else{
				non_exist();
			}
		}

		// Loads the conversions whose detail files are listed in the saved list
		private void exist(File listFile){	
			// Reads one detail path per line; blank lines and paths whose file has gone are
			// skipped.
			try{
				FileInputStream fis=new FileInputStream(listFile);
				DataInputStream dis =new DataInputStream(fis);
				BufferedReader br=new BufferedReader(new InputStreamReader(dis));
				String strLine;
				// Starting at 1 makes index equal the row of each loaded entry: the first valid
				// path gives 2, the next 3.
				index=1;
				while ((strLine = br.readLine()) != null)   {
					if(!strLine.trim().isEmpty()){
						File file=new File(strLine);
						if(file.exists()){
							index=index+1;
							// Parses each file with a new helper. A file with fewer than four
							// fields throws out of this method, which ends the whole load as an
							// error.
							String[] contents=new object(savedConversionActivity.this).ReadFile(file).split("VLONNDEMCLASSEMSVLONN");
							savedConversionActivity.model pair=new savedConversionActivity.model(R.drawable.appicon,contents[0],contents[1],contents[2],contents[3],file.toString());
							conversions.add(pair);
						}
					}
				}
				// Rewriting from the rebuilt list drops the blank lines and missing paths that
				// were just skipped.
				savedToRecent();
				dis.close();
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}

		/**
		 * Used when no saved list exists. In each directory under CustomPath, the first entry
		 * named detail.txt becomes a row whose path is that file. A missing or empty custom folder
		 * gets the default entry instead.
		 */
		private void non_exist(){

			File[] files=null,customFolders = null;
			if(CustomPath.exists()){
				customFolders = CustomPath.listFiles();
				if(customFolders.length>0){
					for (int i = 0; i < customFolders.length; i++) {   
						File file = customFolders[i];
						if (file.isDirectory()) {
							files = file.listFiles();
							for (int d = 0; d < files.length; d++) {  
								File path = files[d];
								if (path.getName().equals("detail.txt")) {
									String[] contents=new object(savedConversionActivity.this).ReadFile(path).split("VLONNDEMCLASSEMSVLONN");
									savedConversionActivity.model pair = new savedConversionActivity.model(R.drawable.appicon, contents[0], contents[1], contents[2], contents[3], path.toString());
									conversions.add(pair);
									// Stops at the first detail.txt, so a folder adds at most one
									// row.
									break;
								}
							}
						}
					}
				}
			}
			// customFolders stays null only when CustomPath does not exist. Both that case and an
			// empty folder create the default entry, but folders without a detail.txt do not.
			if(customFolders!=null){
				if(customFolders.length==0){
					getCustomDefault();
				}
			}
			else{
				getCustomDefault();
			}
		}

		@Override
		public void onProgressUpdate(String[]message){
			showToast(message[0]);
		}

		/**
		 * Creates CustomPath/UTM TO ETM if needed. When its detail.txt is absent, it writes the
		 * image path joined to R.string.egypt's text, saves the bundled image next to it, adds the
		 * row and saves the list.
		 */
		private void getCustomDefault() {
			String value=CustomPath+"/UTM TO ETM";
			if(!new File(value).exists()){
				new File(value).mkdirs();
			}

			File file=new File(value,"detail.txt");
			if(!file.exists()){
				File imageFile=new File(value,"image.jpg");
				// The resource text has no image field, so its fields 0 to 2 are title, subtitle
				// and description. The image path prepended below gives the file the same layout
				// the readers expect.
				String defaultDetail=getResources().getString(R.string.egypt);

				String[] contents=defaultDetail.split("VLONNDEMCLASSEMSVLONN");
				savedConversionActivity.model pair=new savedConversionActivity.model(R.drawable.image,imageFile.toString(),contents[0],contents[1],contents[2],file.toString());
				conversions.add(pair);
				value=imageFile.toString()+"VLONNDEMCLASSEMSVLONN"+defaultDetail;
				obj.WriteFile(file,value);
				saveImageToFile(imageFile);
				savedToRecent();
			}
		}
		private void saveImageToFile(File imageFile) {
			ByteArrayOutputStream stream=new ByteArrayOutputStream();
			Bitmap picture= BitmapFactory.decodeResource(savedConversionActivity.this.getResources(),R.drawable.image);
			// The bundled drawable is compressed to JPEG at quality 90 in memory, then written in
			// one call, so image.jpg exists before the row's image is first bound.
			picture.compress(Bitmap.CompressFormat.JPEG,90,stream);
			FileOutputStream fileOuputStream = null;
			try {
				imageFile.createNewFile();
				fileOuputStream = new FileOutputStream(imageFile);
				fileOuputStream.write(stream.toByteArray());
				fileOuputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Built-in row 0 has an empty image string, so bindImage uses the drawable. Its empty path
		 * means savedToRecent skips nothing it needs.
		 */
		private void getWorld() {
			String[] names={"COORDINATE CONVERTER","World wide","Unlimited 3-way multi-line conversion with swap feature among any UTM zones, any datum of your choice and WGS 84."};
			savedConversionActivity.model item=new model(R.drawable.appicon,"",names[0],names[1],names[2],"");
			conversions.add(item);
		}

		/**
		 * Built-in row 1 uses the NTM icon and also has an empty image and path.
		 */
		private void getNTM() {
			String[] names={"UTM TO NTM","Nigeria","Unlimited 3-way multi-line conversion with swap feature among a specified NTM datum, it's corresponding UTM ZONE and WGS 84"};
			savedConversionActivity.model item=new model(R.drawable.ntmicon,"",names[0],names[1],names[2],"");
			conversions.add(item);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On error the list is not refreshed and the receiver is not registered.
			if(result!=null){
				showToast("error in loading");
			}
			else{listAdapter.notifyDataSetChanged();
				// Scrolls to the last row so the newest custom conversion is visible; with only
				// the built-in rows that is row 1.
				recyclerView.smoothScrollToPosition(conversions.size()-1);
				if(read){
					ringtone();
				}
				IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(connectivityChangeReceiver,intentFilter);
				showToast("successfully loaded");  
			}
		}

		/**
		 * Toggles the stored theme and recreates the activity; add is also set, but recreation
		 * rebuilds the state anyway.
		 */
		class MainThemeClickListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				add=true;
				getThemes();
			}

		}

		/**
		 * Hides the unread badge before opening the notification screen, so it stays hidden until
		 * ringtone shows a new count.
		 */
		class MainNotificationClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				notification_text.setVisibility(View.GONE);
				notification();
			}

		}

		/**
		 * The header's add button: add = true makes the save_conversion result be appended.
		 */
		class MainAddClickListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				add=true;
				edit(add);
			}

		}


	}

	/**
	 * Loads the same three groups of rows into savedConversionListType, reporting progress after
	 * each row. Custom rows come from a folder scan with empty paths, so they are not persisted.
	 */
	class WorldNtmLoader extends AsyncTask<String,String,String>{
		String defaults,url;
		int index=-1;
		/**
		 * Inside getCustom, a local File variable also named obj hides this field.
		 */
		object obj=new object();
		public WorldNtmLoader(){

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			conversions=new ArrayList<savedConversionActivity.model>();
			listAdapter=new adapter(savedConversionActivity.this, conversions);
			// The layout must contain savedConversionListType, and an add view that is a
			// LinearLayout, or the casts and calls here throw on the UI thread.
			recyclerView=(RecyclerView)findViewById(R.id.savedConversionListType);
			LinearLayoutManager mLayoutManager=new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(listAdapter);
			LinearLayout add=(LinearLayout)findViewById(R.id.add);
			add.setOnClickListener(new WorldNtmAddClickListener());
		}

		@Override
		protected String doInBackground(String[] params) {
			try{
				getWorld();
				getNTM();
				getCustom();
			}
			catch(Exception e){
			}
			return null;
		}

		private void getCustom() {
			File[] files=null,customFolders = null;
			String AbsolutePath=Environment.getExternalStorageDirectory().getAbsolutePath();
			File obj=new File(AbsolutePath,"COORDINATE CONVERSION/CUSTOM");
			if(obj.exists()){
				customFolders = obj.listFiles();
				if(customFolders.length>0){
					for (int i = 0; i<customFolders.length; i++) {
						File file = customFolders[i];
						if (file.isDirectory()) {
							files = file.listFiles();
							// Orders each folder's files oldest first before the search for
							// detail.txt.
							sort(files);
							for (int d = 0; d < files.length; d++) {
								File path = files[d];
								if (path.getName().equals("detail.txt")) {
									String[] contents=new object().ReadFile(path).split("VLONNDEMCLASSEMSVLONN");
									savedConversionActivity.model pair = new savedConversionActivity.model(R.drawable.add,contents[0],contents[1],contents[2],contents[3],"");
									conversions.add(pair);
									// Publishes with no values; onProgressUpdate ignores them and
									// notifies row index.
									publishProgress();
									break;
								}
							}
						}
					}
				}
			}

		}

		private void getWorld() {
			String[] names={"COORDINATE CONVERTER","World wide","Unlimited 3-way multi-line conversion with swap feature among any UTM zones, any datum of your choice and WGS 84."};
			savedConversionActivity.model item=new model(R.drawable.add,"",names[0],names[1],names[2],"");
			conversions.add(item);
			publishProgress();
		}

		private void getNTM() {
			String[] names={"UTM TO NTM","Nigeria","Unlimited 3-way multi-line conversion with swap feature among a specified NTM datum, it's corresponding UTM ZONE and WGS 84"};
			savedConversionActivity.model item=new model(R.drawable.mega,"",names[0],names[1],names[2],"");
			conversions.add(item);
			publishProgress();
		}
		/**
		 * Sorts the array in place by ascending modification time, using FileDateComparator.
		 */
		private void sort(File[] fileArray){
			Arrays.sort(fileArray, new FileDateComparator());
		}
		class FileDateComparator implements Comparator {
			@Override
			public int compare(Object first, Object second) {
				File file1=(File) first;
				File file2 =(File) second;
				return Long.compare(file1.lastModified(), file2.lastModified());
			}        
		}
		/**
		 * Any exception from the adapter notification is ignored so that loading continues.
		 */
		@Override
		protected void onProgressUpdate(String[] values) {
			super.onProgressUpdate(values);
			try{
				listAdapter.notifyItemChanged(index);
			}
			catch(Exception e){

			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				showToast(result);
			}
			else{
				showToast("successfully loaded");
			}
		}

		/**
		 * Recreating the activity rebuilds everything from onCreate, including the theme and a
		 * fresh list.
		 */
		class WorldNtmAddClickListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				add=true;
				recreate();
			}

		}


	}

	/**
	 * A variant of WorldNtmLoader that binds savedConversionListTheme and also wires the theme
	 * toggle; add goes to save_conversion rather than recreating the activity.
	 */
	class ThemeNtmLoader extends AsyncTask<String,String,String>{
		String defaults,url;
		int index=-1;
		object obj=new object();
		public ThemeNtmLoader(){

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			conversions=new ArrayList<savedConversionActivity.model>();
			listAdapter=new adapter(savedConversionActivity.this, conversions);
			recyclerView=(RecyclerView)findViewById(R.id.savedConversionListTheme);
			LinearLayoutManager mLayoutManager=new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(listAdapter);
			LinearLayout add=(LinearLayout)findViewById(R.id.add);
			add.setOnClickListener(new ThemeNtmAddClickListener());
		 	LinearLayout theme=(LinearLayout)findViewById(R.id.theme);
			theme.setOnClickListener(new ThemeNtmThemeClickListener());
		}

		/**
		 * Same toggle as MainListLoader.getThemes, but writes through this loader's own object
		 * instance.
		 */
		private void getThemes() {
			File file=new File(getFilesDir(),"Theme.txt");
			String value;
			if(theme.equals("dark")){
				value="light";
				obj.WriteFile(file,value);
			}
			else{
				value="dark";
				obj.WriteFile(file,value);
			}
			recreate();
		}

		@Override
		protected String doInBackground(String[] params) {
			try{
				getWorld();
				getNTM();
				getCustom();
			}
			catch(Exception e){
			}
			return null;
		}

		private void getCustom() {
			File[] files=null,customFolders = null;
			String AbsolutePath=Environment.getExternalStorageDirectory().getAbsolutePath();
			File obj=new File(AbsolutePath,"COORDINATE CONVERSION/CUSTOM");
			if(obj.exists()){
				customFolders = obj.listFiles();
				if(customFolders.length>0){
					for (int i = 0; i<customFolders.length; i++) {
						File file = customFolders[i];
						if (file.isDirectory()) {
							files = file.listFiles();
							sort(files);
							for (int d = 0; d < files.length; d++) {
								File path = files[d];
								if (path.getName().equals("detail.txt")) {
									String[] contents=new object().ReadFile(path).split("VLONNDEMCLASSEMSVLONN");
									savedConversionActivity.model pair = new savedConversionActivity.model(R.drawable.add,contents[0],contents[1],contents[2],contents[3],"");
									conversions.add(pair);
									publishProgress();
									break;
								}
							}
						}
					}
				}
			}

		}

		private void getWorld() {
			String[] names={"COORDINATE CONVERTER","World wide","Unlimited 3-way multi-line conversion with swap feature among any UTM zones, any datum of your choice and WGS 84."};
			savedConversionActivity.model item=new model(R.drawable.add,"",names[0],names[1],names[2],"");
			conversions.add(item);
			publishProgress();
		}

		private void getNTM() {
			String[] names={"UTM TO NTM","Nigeria","Unlimited 3-way multi-line conversion with swap feature among a specified NTM datum, it's corresponding UTM ZONE and WGS 84"};
			savedConversionActivity.model item=new model(R.drawable.more,"",names[0],names[1],names[2],"");
			conversions.add(item);
			publishProgress();
		}
		/**
		 * Ascending by modification time, so the oldest file comes first.
		 */
		private void sort(File[] fileArray){
			Arrays.sort(fileArray, new ThemeNtmDateComparator());
		}
		@Override
		protected void onProgressUpdate(String[] values) {
			super.onProgressUpdate(values);
			try{
				listAdapter.notifyItemChanged(index);
			}
			catch(Exception e){

			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				showToast(result);
			}
			else{
				showToast("successfully loaded");
			}
		}

		class ThemeNtmAddClickListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				add=true;
				edit(add);
			}

		}


		/**
		 * Long.compare on lastModified; equal times give 0, so those files keep their relative
		 * order.
		 */
		class ThemeNtmDateComparator implements Comparator {
			@Override
			public int compare(Object first, Object second) {
				File file1=(File) first;
				File file2 =(File) second;
				return Long.compare(file1.lastModified(), file2.lastModified());
			}        
		}
		/**
		 * Switches Theme.txt between dark and light, then recreates the activity.
		 */
		class ThemeNtmThemeClickListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				add=true;
				getThemes();
			}

		}

	}

	/**
	 * Java keeps method names and type names apart, so the call initialise() in onCreate runs the
	 * method that starts MainListLoader, not this class; this class runs only through new
	 * initialise().
	 */
	private class initialise extends AsyncTask<String,String,String>{
		String defaults,url;
		int index=-1;
		object obj =new object();
		public initialise(){

		}
		@Override  
		protected void onPreExecute() {
			super.onPreExecute();
			conversions=new ArrayList<savedConversionActivity.model>();
			listAdapter=new adapter(savedConversionActivity.this, conversions);
			// Binds savedConversionListMain, and expects the add view to be a Button.
			recyclerView=(RecyclerView)findViewById(R.id.savedConversionListMain);
			LinearLayoutManager mLayoutManager=new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(listAdapter);
			Button add=(Button)findViewById(R.id.add);
			add.setOnClickListener(new InitialiseAddClickListener());
		}

		@Override
		protected String doInBackground(String[] params) {
			try{
				getWorld();
				getNTM();
				getCustom();
			}
			catch(Exception e){}
			return null;
		}

		/**
		 * Scans the external custom folder without sorting and adds the first detail.txt found in
		 * each subfolder, with an empty path.
		 */
		private void getCustom() {
			String customPath=Environment.getExternalStorageDirectory().getAbsolutePath();
			File file=new File(customPath,"COORDINATE CONVERSION/CUSTOM");
			if(file.exists()){
				File[] customFolders=file.listFiles();
				if(customFolders.length>0){
					File[] files=null;
					for(int i=0;i<customFolders.length;i++){
						File folder=customFolders[i];
						if(folder.isDirectory()){
							files=folder.listFiles();	
							for(int d=0;d<files.length;d++){
								File path=files[d];
								if(path.getName().equals("detail.txt")){
									String[] contents=new object().ReadFile(path).split("VLONNDEMCLASSEMSVLONN");
									savedConversionActivity.model pair=new savedConversionActivity.model(R.drawable.activity_back_dark,contents[0],contents[1],contents[2],contents[3],"");
									conversions.add(pair);
									publishProgress();
									break;
								}
							}
						}
					}
				}
			}

		}

		private void getWorld() {
			// These descriptions differ from MainListLoader's built-in rows, so the text shown
			// depends on which loader filled the list.
			String[] names={"COORDINATE CONVERTER","World wide","Unlimited Multiple datums and unlimited multi-line conversion with respective swaps."};
			savedConversionActivity.model item=new model(R.drawable.activity_back_dark,"",names[0],names[1],names[2],"");
			conversions.add(item);
			publishProgress();
		}

		private void getNTM() {
			String[] names={"UTM TO NTM","Nigeria","Unlimited multi-line conversion with three datums involving swap among UTM, NTM and WGS 84"};
			savedConversionActivity.model item=new model(R.drawable.image,"",names[0],names[1],names[2],"");
			conversions.add(item);
			publishProgress();
		}
		@Override
		protected void onProgressUpdate(String[] values) {
			super.onProgressUpdate(values);
			try{
				listAdapter.notifyItemChanged(index);
			}
			catch(Exception e){

			}
		}

		@Override 
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				showToast(result);
			}
			else{
				showToast("successfully loaded");
			}
		}

		class InitialiseAddClickListener implements View.OnClickListener{

			@Override
			public void onClick(View view) {
				add=true;
				edit(add);
			}

		}
		/**
		 * Newest first: for times 300 and 100, compare(f300, f100) returns -1, so f300 sorts
		 * ahead; equal times give 0.
		 */
		public class FileComparator implements Comparator<Object> {
			@Override
			public int compare(Object o1, Object o2){
				return (((File) o1).lastModified()>((File) o2).lastModified() ? -1: (((File) o1).lastModified()<((File) o2).lastModified()? +1: 0));
			}
		}
		/**
		 * Oldest first, the reverse of FileComparator above.
		 */
		class InitialiseDateComparator implements Comparator {
			@Override
			public int compare(Object first, Object second) {
				File file1=(File) first;
				File file2 =(File) second;
				return Long.compare(file1.lastModified(), file2.lastModified());
			}        
		}

	}
}
