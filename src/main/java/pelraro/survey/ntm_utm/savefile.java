/*
 * A save-as folder browser screen. The launching intent supplies a base folder and a suggested
 * file path; the screen lists the folder that contains that path and lets the user open
 * subfolders, create a folder, or confirm a file name. FileLists, an AsyncTask, rebuilds the
 * shared name, detail, plan and img lists off the UI thread and then hands them to a new Adapters
 * in onPostExecute. Navigation is tracked by two stacks: Nav holds directory paths and stateList
 * holds saved list scroll states. Both are pushed on each move forward, and File_listback pops
 * them. Confirming a name returns the full path through setResult, with a result code picked by
 * extension, and then finishes.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class savefile extends Activity {
	

/**
 * Shows one row per entry of the current folder; the adapter is replaced after every listing.
 */
private ListView listView;
/**
 * Scroll states saved before each forward move, popped by FileLists when a listing was caused by
 * going back.
 */
private List<Parcelable> stateList;
/**
 * Stack of directory paths; the last entry is the one File_listback returns to after popping the
 * current one.
 */
ArrayList<String> Nav;
ArrayList<String> selected;
private Adapters adapter;
private AlertDialog alertDialog;
TextView Path,selCnt;
/**
 * Parallel lists filled by FileLists: name holds entry names, detail holds absolute paths used by
 * openFolder, and plan holds item counts or sizes, which the adapter shows as its detail column.
 */
List<String> name, detail, plan;
List<Bitmap> img;
ImageView save,folder;
/**
 * stopN is the base folder; going back while it is shown closes the screen.
 */
private File currentDir,stopN;
/**
 * After onCreate this holds the suggested path with its extension removed.
 */
String savePath;
private String theme;
File[] files;
/**
 * back is true only for listings started by File_listback, so that only those listings restore a
 * saved scroll position.
 */
boolean back=false,root=false,resume=false;
/**
 * Replaced in onCreate by the suffix of the suggested path, starting at its last dot.
 */
private String extension=".txt";
private EditText nameInput;
private TextView dialogPath;
/**
 * One watcher shared by every dialog; it reads the nameInput and dialogPath fields as they are
 * when it fires.
 */
private final TextWatcher nameWatcher = new PathTextWatcher();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ADRTLogCatReader.onContext(this,"com.aide.ui");
	    // Must run first, because it calls super.onCreate and setContentView; findViewById would
	    // find nothing before the layout is set.
	    setThemes(savedInstanceState);
		 // Any exception here, for instance from a missing or short saveAs extra, is shown as a
		 // toast instead of ending the screen.
		 try {
		listView=(ListView)findViewById(R.id.lv);
		listView.setFastScrollEnabled(true);
	    Nav = new ArrayList<String>();
		selected = new ArrayList<String>();
		stateList=new ArrayList<Parcelable>();
		RelativeLayout exit=(RelativeLayout)findViewById(R.id.exit);
		RelativeLayout Interrnal=(RelativeLayout)findViewById(R.id.internal_storage);
		save=(ImageView)findViewById(R.id.save);
		folder=(ImageView)findViewById(R.id.folder);
		exit.setOnClickListener(new BackClickListener());
		Path=(TextView)findViewById(R.id.path);
		Path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		Path.setSingleLine(true);
		Path.setSelected(true);
		Interrnal.setOnClickListener(new StorageClickListener());
		save.setOnClickListener(new SaveClickListener());
		folder.setOnClickListener(new NewFolderClickListener());
		listView.setOnItemClickListener(new ItemClickListener());
		// Index 0 is the base folder and index 1 is the suggested file path including its
		// extension.
		String[] saveAs=getIntent().getStringArrayExtra("saveAs");
		savePath=saveAs[1];
		stopN=new File(saveAs[0]);
		// Listing starts in the parent folder of the suggested path, which is created if it does
		// not exist.
		currentDir=new File(savePath).getParentFile();
		if(!currentDir.exists()){ 
			currentDir.mkdirs();
		}
		// Seeds Nav with every prefix of the start folder. For example, "/storage/emulated/0"
		// splits into "", "storage", "emulated" and "0", giving "/", "/storage/",
		// "/storage/emulated/" and "/storage/emulated/0/".
		String Splitted[]=currentDir.getAbsolutePath().split("/");
		String path = "";
		for(int j=0;j<Splitted.length;j++) { 
			path=path+Splitted[j]+"/"; 
			Nav.add(path);
		}
		// For example, "/sdcard/a/data.csv" gives extension ".csv" and savePath "/sdcard/a/data".
		// A path with no dot makes substring throw, and the catch reports that as a toast.
		extension=savePath.substring(savePath.lastIndexOf("."));
		savePath=savePath.substring(0,savePath.lastIndexOf("."));
		 // An empty argument means the save dialog is not reopened after listing.
		 new FileLists().execute("");
		}catch (Exception e) {
			  Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		
	}
		/**
		 * The theme defaults to "dark" unless Theme.txt in the app's files folder holds another
		 * value; any other value picks the light style and layout. setTheme is called before the
		 * layout is inflated so the style applies to it.
		 */
		private void setThemes(final Bundle savedInstanceState) {
			theme="dark";
			
			File themepath=new File(getFilesDir(),"Theme.txt");
			if(themepath.exists()){
				 object o = new object(this);
				 theme=o.ReadFile(themepath);
			}
			if(theme.equals("dark")){
		        this.setTheme(R.style.AppTheme);
		        super.onCreate(savedInstanceState);
		        		this.setContentView(R.layout.savefile);
		        
			}else{
		        this.setTheme(R.style.AppTheme1);
		        super.onCreate(savedInstanceState);
		        this.setContentView(R.layout.savefile_light);
			}
		}
		
	/**
	 * The position refers to the same index in the lists the adapter was built from.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{ 

	    @Override
	    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) { 
	    	openFolder(position);
	    }
	    }
/**
 * Binds three parallel lists to rows; getCount uses name, so detail and img must be at least as
 * long.
 */
public class Adapters extends BaseAdapter {   

	    private Activity mContext;
		private List<String>  detail,  name;
		private List<Bitmap> img;
		private int selectedIndex=-1;
	    private LayoutInflater mLayoutInflater = null;
	    public Adapters(
	            Activity context,
	            List<String> name,
	            List<String> detail,
	            List<Bitmap> img
	           )
	    {
	        super();
	         this.mContext = context;
	        this.name = name;
	        this.detail = detail;
	        this.img = img;
	        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }//Constructor  

	    @Override
	    public int getCount() {
	        return name.size();
	    }//getCount 

	    @Override
	    public Object getItem(final int position) {
	        return name.get(position);
	    }//getItem 

	    @Override
	    public long getItemId(final int position) {
	        return position;
	    }//getItemId 

	    public void setSelectedIndex(int ind)
	    {
	      selectedIndex = ind;
	      notifyDataSetChanged();
	    }//setSelectedIndex
	    @Override
	    public View getView(final int position, View convertView, final ViewGroup parent) {
	        View row = convertView;
			  // A new row is inflated with the dark layout and replaced by the light one when the
			  // theme is not "dark". A holder is attached so that recycled rows skip the view
			  // lookups.
			  if(convertView==null){
				  LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  row = inflater.inflate(R.layout.row_main, null);
				  if(!theme.equals("dark")){
				    row = inflater.inflate(R.layout.row_main_light, null);
				  }
				  CompleteListViewHolder holder = new CompleteListViewHolder(row); 
	        row.setTag(holder);
			  }else{
				  row = convertView;
			  }

	        CompleteListViewHolder holder = (CompleteListViewHolder)row.getTag();           
	        holder.tvname.setText(name.get(position));          
	        holder.tvdetails.setText(detail.get(position));                 
	        holder.tvImg.setImageBitmap(img.get(position));  

	        return row;
	    }//getView 


	}//BaseAdapter


class CompleteListViewHolder{
    public TextView tvname, tvdetails;
    public ImageView tvImg;

    public CompleteListViewHolder(View view)
    {

        tvname=(TextView)view.findViewById(R.id.Name); 
        tvdetails=(TextView)view.findViewById(R.id.Detail);
        tvImg=(ImageView)view.findViewById(R.id.Img);
    }//constructor
}//CompleteListViewHolder

	class SaveClickListener implements View.OnClickListener{
		 
	    @Override
	    public void onClick(final View v) {
	    	save_dialog(true);
	    }
	    }
	class NewFolderClickListener implements View.OnClickListener{
		 
		    @Override
		    public void onClick(final View v) {
		    	save_dialog(false);
		    }
		    }
	/**
	 * Jumps to the base folder, saving scroll state and pushing its path. Because File_listback
	 * closes the screen whenever currentDir is stopN, back from there finishes instead of
	 * returning.
	 */
	class StorageClickListener implements View.OnClickListener {

	    @Override
	    public void onClick(final View v) {
	    			currentDir=stopN;
	    			back=false;
	    			stateList.add(listView.onSaveInstanceState());
	        		Nav.add(currentDir.getAbsolutePath());
	        		new FileLists().execute("");
	    }
	    }
    	    
	/**
	 * Lists the current folder like FileLists, with other icons and messages, but returns the
	 * string given to its constructor instead of the execute argument.
	 */
	class SaveListTask extends AsyncTask<String, Integer, String>{
		ProgressDialog progres;
		private final String params;
		@Override
	    protected void onPreExecute() {
			Path.setText(currentDir.getAbsolutePath());
			progres.setIndeterminate(true);
			progres.setMessage("File list in progressfile pls wait"); 
			progres.show();
	    }
	    @Override
	    protected String doInBackground(String... params) {
	        try{
			Thread.sleep(0);
	    	name=new ArrayList<String>();
	    	detail=new ArrayList<String>();
	    	plan=new ArrayList<String>();
	    	img=new ArrayList<Bitmap>();
	        files = currentDir.listFiles();
	        if(files!=null) {
	        Arrays.sort(files, new FileComparator());
	        for (File file : files) { 
	        	name.add(file.getName());
	        	detail.add(file.getAbsolutePath());
	        	if(file.isDirectory()){
	        		img.add(BitmapFactory.decodeResource(getResources(),R.drawable.file));
	        		if(file.list()!=null){
	        		if(file.list().length>1){
	        			plan.add(file.list().length+" items");
	        		}else{
	        			plan.add(file.list().length+" item");
	        		}
	        		}else{
	        			plan.add("0 item");
	        		}
	        	}else{
	        		img.add(BitmapFactory.decodeResource(getResources(),R.drawable.edit));
	        		if(file.toString().endsWith(".txt")){
	        			img.set(img.size()-1, BitmapFactory.decodeResource(getResources(),R.drawable.smart));
	        		}
	        		if(file.toString().endsWith(".xls")){
	        			img.set(img.size()-1, BitmapFactory.decodeResource(getResources(),R.drawable.theme));
	        		}
	        		plan.add(FileSize(file.length()));
	        		}		            	
	        } 
	        } }catch(Exception e){e.printStackTrace();}
		    return this.params;
	    }

	    @Override
	    protected void onPostExecute(final String result) {
	    	progres.cancel();
	    	adapter = new Adapters(savefile.this, name, plan, img);
	    	TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);
	    	if(name.size()==0){
	    		tvEmpty.setVisibility(View.VISIBLE);	
	    		listView.setAdapter(adapter);
	    	}else{
	    		tvEmpty.setVisibility(View.GONE);	
	    		listView.setAdapter(adapter);
	    		if(back && !stateList.isEmpty()){//restore the list position saved for this level
	    	        listView.onRestoreInstanceState(stateList.get(stateList.size()-1));
	    	        stateList.remove(stateList.size()-1);
		    	}
	    	}
	    	
			if(result.equals("save")){
				save_dialog(true);
			}		
		}
	    SaveListTask(String params){
	    	this.params=params;
	    	 progres = new ProgressDialog(savefile.this);
	    }
	    
	}

	
	/**
	 * Used for the button labelled "Cancel" in the overwrite prompt; it only closes that prompt.
	 */
	class CancelClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
           dialog.dismiss(); 
        }
    }
	 
	/**
	 * Reads nameInput at click time, so the path comes from the open save dialog. Extensions other
	 * than .xls, .txt or .csv set no result before the screen finishes.
	 */
	class OverwriteClickListener implements DialogInterface.OnClickListener{
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
    	  if(extension.equals(".xls")){
				Intent I =new Intent(); 
				 I.putExtra("saveAs", new StringBuffer().append(currentDir.getAbsolutePath()).append("/").append(nameInput.getText().toString()).toString()+extension);
				 setResult(Const.INTENT_SAVEEXCELAS,I); 
	      } 
	      if(extension.equals(".txt")){
				Intent I =new Intent(); 
				I.putExtra("saveAs", new StringBuffer().append(currentDir.getAbsolutePath()).append("/").append(nameInput.getText().toString()).toString()+extension);
				 setResult(Const.INTENT_SAVETXTAS,I); 
	      } 
	      if(extension.equals(".csv")){
				Intent I =new Intent(); 
				I.putExtra("saveAs", new StringBuffer().append(currentDir.getAbsolutePath()).append("/").append(nameInput.getText().toString()).toString()+extension);
				 setResult(Const.INTENT_SAVECSVAS,I); 
	      } 
    	  back();
      }
  }
	
	/**
	 * The positive button is labelled "Cancel" and the negative one "Overwrite"; the path itself
	 * is rebuilt by OverwriteClickListener.
	 */
	private void file_exist(String string) {  
		    AlertDialog.Builder builder = new AlertDialog.Builder(savefile.this);
		    builder.setMessage("This file exists, do you want to")
		  		  .setCancelable(true)
		           .setPositiveButton("Cancel",new CancelClickListener())
		           .setNegativeButton("Overwrite",new OverwriteClickListener());
		    alertDialog = builder.create();
		    alertDialog.show(); 
	}
	/**
	 * Each call inflates a fresh dialog view and repoints nameInput and dialogPath at it, so the
	 * watcher and OK handler always act on the newest dialog.
	 */
	private void save_dialog(boolean isFile) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate = LayoutInflater.from(this);
		View view = inflate.inflate(R.layout.savefile_dialog, null);
		if(!theme.equals("dark")){
		view = inflate.inflate(R.layout.savefile_dialog_light, null);
		}
		nameInput=((EditText)view.findViewById(R.id.save_txt));
		dialogPath=((TextView)view.findViewById(R.id.path));
	      final TextView title = (TextView)view.findViewById(R.id.title);
	      final Button button = (Button)view.findViewById(R.id.ok);
	      // The listener is added before setText, so the prefilled name below already fires
	      // onTextChanged and fills the path preview.
	      nameInput.addTextChangedListener(nameWatcher);
	      if(!isFile){
	    	  title.setText("Create folder");
	    	  nameInput.setText("New Folder");
	    	  button.setText("Create");
	     }else{
	    	 title.setText("Save file");
	    	 // Prefills only the last path segment; for example, "/sdcard/a/data" gives "data".
	    	 nameInput.setText(savePath.substring(savePath.lastIndexOf("/")+1));
	     }
	     button.setOnClickListener(new DialogOkListener(isFile));
        builder.setCancelable(true).setView(view);
		alertDialog = builder.create();
		alertDialog.show();
	} 
	 
	 class DialogOkListener implements View.OnClickListener {
		  private final boolean saveFile;
		  DialogOkListener(boolean saveFile){
			  this.saveFile = saveFile;
		  }
		    @Override
		    public void onClick(View v) {
		    	if(!saveFile){
		    		// A folder name must be non-empty and contain no '/' or '_'.
		    		if(!nameInput.getText().toString().isEmpty() &&!nameInput.getText().toString().contains("/") && !nameInput.getText().toString().contains("_")){
				 		  String path =currentDir.getAbsolutePath()+"/"+ nameInput.getText().toString();
				 		  File dir = new File(path);
				 		  // The new folder becomes current and its path and scroll state are
				 		  // pushed, just as when opening a folder. It is then listed with "save"
				 		  // so the save dialog opens inside it.
				 		  if(!dir.exists()){
						      dir.mkdirs();
						      back =false;
						      currentDir=dir;
						      stateList.add(listView.onSaveInstanceState());
				        	  Nav.add(currentDir.getAbsolutePath());
				        	  alertDialog.dismiss();
				        	  new FileLists().execute("save");//refresh list, then reopen the save dialog
				 		  }else{
					 		   Toast.makeText(savefile.this, "Folder exists", Toast.LENGTH_LONG).show();
					 		  }
		    		}else{
		    			   Toast.makeText(savefile.this, "Cannot create this folder", Toast.LENGTH_LONG).show();
		    		  }
		    		
		    	}else{
		    		// File names are checked only for '_' and '/'; the extension is always the one
		    		// taken from the suggested path.
		    		if(!nameInput.getText().toString().contains("_") && !nameInput.getText().toString().contains("/")){
		 		String Path = currentDir.getAbsolutePath()+"/"+nameInput.getText().toString()+extension;
			 		// An existing target asks before overwriting instead of returning at once.
			 		if(new File(Path).exists()){
			 			file_exist(currentDir.getAbsolutePath()+"/"+nameInput.getText().toString()+extension);
			 			
			 		}else{
			 			if(extension.equals(".xls")){
							Intent I =new Intent(); 
							 I.putExtra("saveAs", new StringBuffer().append(currentDir.getAbsolutePath()).append("/").append(nameInput.getText().toString()).toString()+extension);
							 setResult(Const.INTENT_SAVEEXCELAS,I); 
				      } 
				      if(extension.equals(".txt")){
							Intent I =new Intent(); 
							I.putExtra("saveAs", new StringBuffer().append(currentDir.getAbsolutePath()).append("/").append(nameInput.getText().toString()).toString()+extension);
							 setResult(Const.INTENT_SAVETXTAS,I); 
				      } 
				      if(extension.equals(".csv")){
							Intent I =new Intent(); 
							I.putExtra("saveAs", new StringBuffer().append(currentDir.getAbsolutePath()).append("/").append(nameInput.getText().toString()).toString()+extension);
							 setResult(Const.INTENT_SAVECSVAS,I); 
				      } 
			 			back();
			 		}
		    		   }else{
		    			   Toast.makeText(savefile.this, "remove this character '_' or '/' in the fle name.", Toast.LENGTH_LONG).show();
		    			   }
		    	}
		    }
		 
		}
	/**
	 * Ends the screen with a custom transition; any result set before the call is delivered to the
	 * caller.
	 */
	private void back() {
		this.finish(); 
		this.overridePendingTransition(R.anim.zoom_in1,R.anim.zoom_out1);
	}  
	class BackClickListener implements View.OnClickListener{
		@Override
		public void onClick(final View v) {
		back();
		}}
	
	 /**
	  * Scales an image to 64 px high while keeping its aspect ratio; for example, 200x100 gives
	  * aspect 2 and a 128x64 result. If decoding yields null, getWidth throws, the catch swallows
	  * it, and null is returned.
	  */
	 public Bitmap getImageThumbnail(File filePath) {

	  int size = 64;
	  Bitmap mBitmap = null;
	  try { 
	   mBitmap = BitmapFactory.decodeFile(filePath.getPath());

	   Float realw=new Float( mBitmap .getWidth());
	   Float realh=new Float( mBitmap .getHeight());
	   Float aspect= realw/realh;
	   mBitmap =  Bitmap.createScaledBitmap(mBitmap, (int) (size*new Float (aspect)), size, false);
	   return mBitmap; 
	  
	  
	 }catch (Exception e) { 	  
	 }
	
	 return mBitmap;
	 }
	 
	 /**
	  * Picks the unit from the base-1024 logarithm. For example, 1536 gives log ratio about 1.06,
	  * so digitGroups is 1 and the output is "1.5 kB". Zero or negative sizes give "0B".
	  */
	 public String FileSize(final long size) {
		 if (size <= 0) 
		 return "0B";
		 String Format="#,##0.##";
		 final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
		 final int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		 return new DecimalFormat(Format).format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];

	 }
	/**
	 * Sets back so the next listing restores the scroll state saved when this level was entered.
	 * It then drops the current path from Nav and shows the new last entry.
	 */
	public void File_listback() {  
		back=true; 
		if(stopN.getAbsolutePath().equals(currentDir.getAbsolutePath())){back(); }else{ 
			Nav.remove(Nav.size()-1);
			currentDir=new File(Nav.get(Nav.size()-1));
			new FileLists().execute("");
		}
	}

	/**
	 * Sorts folders before files and orders each group by lower-cased name; for example, "b",
	 * "A.txt" and "a" (folders b and a) sort as a, b, A.txt.
	 */
	public class FileComparator implements Comparator { 
	    public int compare( final Object obj1, final Object obj2 ) { 
	        final File f1 = (File)obj1; 
	        final File f2 = (File)obj2; 
	        if( f1.isDirectory() ) { 
	            if( f2.isDirectory() ) { 
	                return ( f1.getName().toLowerCase() ).compareTo( f2.getName().toLowerCase() ); 
	            } else { 
	                return -1; 
	            } 
	        } else { 
	            if( f2.isDirectory() ) { 
	                return 1; 
	            } else { 
	                return ( f1.getName().toLowerCase() ).compareTo( f2.getName().toLowerCase() ); 
	            } 
	        } 
	    }//compare 
	}//FileComparator 
/**
 * The main listing task; onPreExecute shows the path and a spinner on the UI thread before the
 * background work runs.
 */
private class FileLists extends AsyncTask<String, Integer, String> {
    ProgressDialog progres = new ProgressDialog(savefile.this);
    @Override
    protected void onPreExecute() {
		Path.setText(currentDir.getAbsolutePath());
		progres.setIndeterminate(true);
		progres.setMessage("fetching files..."); 
		progres.show();
    }
    @Override
    protected String doInBackground(String... params) {
        try{
		Thread.sleep(0);
    	// Fresh lists are created instead of cleared, so the adapter from the last listing keeps
    	// its own data until it is replaced.
    	name=new ArrayList<String>();
    	detail=new ArrayList<String>();
    	plan=new ArrayList<String>();
    	img=new ArrayList<Bitmap>();
        files = currentDir.listFiles();
        if(files!=null) {
        Arrays.sort(files, new FileComparator());
        for (File file : files) { 
        	name.add(file.getName());
        	detail.add(file.getAbsolutePath());
        	if(file.isDirectory()){
        		img.add(BitmapFactory.decodeResource(getResources(),R.drawable.folders));
        		// A folder whose list() returns null shows "0 item"; counts above 1 use "items",
        		// so 0 or 1 shows "item".
        		if(file.list()!=null){
        		if(file.list().length>1){
        			plan.add(file.list().length+" items");
        		}else{
        			plan.add(file.list().length+" item");
        		}
        		}else{
        			plan.add("0 item");
        		}
        	}else{
        		img.add(BitmapFactory.decodeResource(getResources(), R.drawable.file));
        		// Generic file icon, replaced for .txt and .xls names; other files show their size
        		// through FileSize.
        		if(file.toString().endsWith(".txt")){
        			img.set(img.size()-1, BitmapFactory.decodeResource(getResources(),R.drawable.txt));
        		}
        		if(file.toString().endsWith(".xls")){
        			img.set(img.size()-1, BitmapFactory.decodeResource(getResources(),R.drawable.xls));
        		}
        		plan.add(FileSize(file.length()));
        		}		            	
        } 
        } }catch(Exception e){e.printStackTrace();}
	    // execute must be given at least one argument; "save" makes onPostExecute reopen the save
	    // dialog.
	    return params[0];
    }

    @Override
    protected void onPostExecute(final String result) {
    	progres.cancel();
    	adapter = new Adapters(savefile.this, name, plan, img);
    	TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);
    	if(name.size()==0){
    		tvEmpty.setVisibility(View.VISIBLE);	
    		listView.setAdapter(adapter);
    	}else{
    		tvEmpty.setVisibility(View.GONE);	
    		listView.setAdapter(adapter);
    		// Each forward move pushes one state before listing and each return pops one, so the
    		// last entry belongs to the level being returned to.
    		if(back && !stateList.isEmpty()){//restore the list position saved for this level
    	        listView.onRestoreInstanceState(stateList.get(stateList.size()-1));
    	        stateList.remove(stateList.size()-1);
	    	}
    	}
    	
		if(result.equals("save")){
			save_dialog(true);
		}		
	}
}
	/**
	 * Uses detail, which holds absolute paths, not the counts shown in the row.
	 */
	private void openFolder(int position) {
        currentDir = new File(detail.get(position));
        back=false;
        if(currentDir.isDirectory()){
        	stateList.add(listView.onSaveInstanceState());
        	Nav.add(currentDir.getAbsolutePath());
        	new FileLists().execute("");
        }else{
        	Toast.makeText(savefile.this, "Not allowed", Toast.LENGTH_SHORT).show();
        	// Opening a file is refused, and currentDir goes back to the folder still on screen.
        	currentDir=currentDir.getParentFile();
        }
   
	}

	
	class PathTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(final Editable editable) {
            
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
        
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
        	// Rebuilds the preview from currentDir, the typed name and the extension; for example,
        	// "/sdcard/a", "data" and ".csv" give "/sdcard/a/data.csv".
        	dialogPath.setText(new StringBuffer().append(currentDir.getAbsolutePath()).append("/").append(nameInput.getText().toString()).toString()+extension);
        }


}

	@Override
	public void onBackPressed() {
		 // The back key climbs one level instead of finishing, until the base folder is shown.
		 File_listback();
	}

}
