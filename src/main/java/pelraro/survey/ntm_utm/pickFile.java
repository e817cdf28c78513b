/*
 * Shows a directory browser in which the user picks a file, and returns the file's absolute path
 * in the "pick" extra. The launch intent's "pick" string array supplies three values: a root
 * directory, a start directory and an extension filter. Nav is a stack of directory paths, and
 * stateList holds saved scroll positions. Each move into or out of a directory sets currentFile,
 * updates that state and runs FileLists. FileLists rebuilds the parallel entry lists in the
 * background, then binds them to a new Adapters on the UI thread.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class pickFile extends Activity
{
	/**
	 * scroll states of the list view, pushed on each forward step and popped when a back listing
	 * finishes
	 */
	private	List<Parcelable> stateList;
	/**
	 * name, detail, plan and img are parallel lists where one index is one entry; every FileLists
	 * run replaces all four
	 */
	private List<String> name;
	/**
	 * absolute paths of the listed entries, read by the click handlers to resolve a tapped row
	 */
	private List<String> detail;
	/**
	 * second-line text for each row: an item count for a directory, a readable size for a file
	 */
	private List<String> plan;
	private List<Bitmap> img;
	private Adapters adapter;
	/**
	 * stack of directory paths whose last entry is the directory on screen
	 */
	ArrayList<String> Nav;
	/**
	 * root at which back navigation closes the picker on Android 10 and later
	 */
	private File stopN, currentFile;
	private ListView lv;
	File[] files;
	String storageDir;
	TextView Path;
	/**
	 * true while moving up, so onPostExecute restores the scroll position saved on the way down
	 */
	private boolean back=false;
	private String ext, theme="dark";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		// setThemes calls super.onCreate and setContentView, so it must run before any
		// findViewById
		setThemes(savedInstanceState);
		try
		{
			lv=(ListView)findViewById(R.id.lv);
			lv.setFastScrollEnabled(true);
			Nav=new ArrayList<String>();
			stateList=new ArrayList<Parcelable>();
			RelativeLayout storage=(RelativeLayout)findViewById(R.id.internal_storage);
			RelativeLayout exit=(RelativeLayout)findViewById(R.id.exit);
			Path=(TextView)findViewById(R.id.path);
			exit.setOnClickListener(new ExitClickListener());
			Path.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
			Path.setSingleLine(true);
			Path.setSelected(true);
			storage.setOnClickListener(new StorageClickListener());
			lv.setOnItemClickListener(new ItemClickListener());
			// at least three entries are expected: [0] root, [1] start directory, [2] extension or
			// any other string
			String[] bundle=getIntent().getStringArrayExtra("pick");
			stopN=new File(bundle[0]);
			storageDir=bundle[1];
			currentFile=new File(bundle[1]);
			// the converters hand their current file path here, not an extension: then every file is listed
			ext=bundle[2].startsWith(".")?bundle[2]:"";
			if(!currentFile.exists())
			{
			 currentFile.mkdirs();
			}
			// record every ancestor directory of the start folder for back navigation
			String Dir=currentFile.getAbsolutePath();
			String path="";
			// for "/storage/emulated/0" the tokens are "", "storage", "emulated", "0", giving Nav
			// entries "/", "/storage/", "/storage/emulated/" and "/storage/emulated/0/"
			String[]tok=Dir.split("/");
			for(int i=0;i<tok.length;i++)
			{
				path=path+tok[i]+"/";
				Nav.add(path);
			}
			
			new FileLists().execute();
			}
		catch(Exception ex)
		{
			// a failure during setup is shown only as a toast, and the activity stays open
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}

    /**
     * closes the picker with the zoom animation, keeping any result set just before
     */
    private void back()
	{
		finish();
		overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
	}

    /**
     * reads the theme name from Theme.txt in the app files directory; any value other than "dark"
     * selects the light style and layouts, and the style must be set before super.onCreate and the
     * content view
     */
    private void setThemes(Bundle savedInstanceState)
	{
	theme = "dark";
	File f = new File(getFilesDir(), "Theme.txt");
    if (f.exists())
	{
			object obj = new object(this);
		theme = obj.ReadFile(f);
	}
		if (theme.equals("dark"))
		{
			setTheme(R.style.AppTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pickfile);
		}
		else
		{
		setTheme(R.style.AppTheme1);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pickfile_light);
		}
    }

	
	
	/**
	 * turns a byte count into a readable size by picking the power of 1024 below the count, e.g.
	 * 1536: log10(1536)/log10(1024) ≈ 1.06 → group 1, 1536/1024 = 1.5 → "1.5 kB"; zero or negative
	 * gives "0B"
	 */
	public String FileSize(long size)
	{
		 String hrSize = "";
		 String[] units=new String[]{"B", "kB", "MB", "GB", "TB"};
		 if (size <= 0)
		 hrSize = "0B";
		 else
		 {
		 // the integer cast truncates, so 1023 stays in group 0 and is shown as "1,023 B"
		 int digitGroups=(int) (Math.log10(size )/Math.log10( 1024));
			double fileSize=size / Math.pow(1024, digitGroups);
		 DecimalFormat df = new DecimalFormat("#,##0.##");
		 hrSize = df.format(fileSize)+" "+units[digitGroups];
		}
		return hrSize;
	}
	
		/**
		 * steps up one directory, or closes the picker once the top is reached; the top is stopN
		 * on Android 10 and later, and the last Nav entry on older versions
		 */
		private void File_listback()
	   {	
			back=true;
			// from Android 10 on, navigation stops at the given root directory
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q)
			{
				if(stopN.getAbsolutePath().equals(currentFile.getAbsolutePath()))
				{
				
					back();
				}
				else
				{
					// drops the directory on screen and lists the one now last on the stack
					Nav.remove(Nav.size()-1);
					currentFile=new File(Nav.get(Nav.size()-1));
					new FileLists().execute();
				}
			}
			else
			{
				// below Android 10, a single remaining entry means the first path level is on
				// screen, so back closes the picker
				if(Nav.size()==1)
				{		
					back();
				}
				else
				{
					Nav.remove(Nav.size()-1);
					currentFile=new File(Nav.get(Nav.size()-1));
					new FileLists().execute();
				}
			}
		}

	@Override
	public void onBackPressed()
	{
			File_listback();
	}

    /**
     * closes the picker without setting a result
     */
    class ExitClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			back();
		}
	}

	/**
	 * opens directories the same way as ItemClickListener; for a file it closes the picker
	 */
	class DirItemClickListener implements ListView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int pos, long p4)
		{
			currentFile=new File(detail.get(pos));
			back=false;
			if(currentFile.isDirectory())
			{
				// keeps the scroll position of the directory being left, so it can be restored on
				// the way back
				stateList.add(lv.onSaveInstanceState());
				Nav.add(currentFile.getAbsolutePath());
				new FileLists().execute();
			}
			else
			{
			Intent	pick=new Intent();
			pick.putExtra("pick", currentFile.getAbsolutePath());
			finish();
			overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
			}
		}
	}

	/**
	 * jumps to the start directory and pushes it onto Nav, so back returns to the directory that
	 * was open before
	 */
	class StorageClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			currentFile=new File(storageDir);
			stateList.add(lv.onSaveInstanceState());
			Nav.add(currentFile.getAbsolutePath());
			new FileLists().execute();
		}
	}

	/**
	 * the tapped position indexes detail, which lines up with the rows bound by the last FileLists
	 * run
	 */
	class ItemClickListener implements ListView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int position, long p4)
		{
			currentFile=new File(detail.get(position));
			back=false;
			if(currentFile.isDirectory())
			{
				stateList.add(lv.onSaveInstanceState());
				Nav.add(currentFile.getAbsolutePath());
				new FileLists().execute();
			}
			else
			{
			Intent	pick=new Intent();
			pick.putExtra("pick", currentFile.getAbsolutePath());
			// the caller receives result code Const.INTENT_PICK with the absolute file path in the
			// "pick" extra
			setResult(Const.INTENT_PICK, pick);
			back();
			}
		}
	}

	/**
	 * orders directories before files and sorts each group by lower-cased name; a directory "b"
	 * against a file "A.txt" returns -1, so the directory comes first
	 */
	public class FileComparator implements Comparator
	{

		@Override
		public int compare(Object p1, Object p2)
		{
			File d=(File)p1;
			File i=(File)p2;
			if(!d.isDirectory() && !i.isDirectory())
			{
				return d.getName().toLowerCase().compareTo(i.getName().toLowerCase());
			}
			else
			if(d.isDirectory() && i.isDirectory())
			{
				return d.getName().toLowerCase().compareTo(i.getName().toLowerCase());
			}
			else
			if(d.isDirectory() && !i.isDirectory())
			{
				return -1;
			}
			else
			if(!d.isDirectory() && i.isDirectory())
			{
				return 1;
			}
			return 0;
		}
	}

	private class FileLists extends AsyncTask<Void, Integer, String>
	{
		/**
		 * the spinner is created with the task, so each listing has its own dialog
		 */
		ProgressDialog progres=new ProgressDialog(pickFile.this);
		@Override
		protected void onPreExecute()
		{
			// runs on the UI thread before the scan, showing the path being listed
			Path.setText(currentFile.getAbsolutePath());
			progres.setIndeterminate(true);
			progres.setMessage("File list in progressfile pls wait");
			progres.show();
			
		}

		@Override
		protected String doInBackground(Void... p1)
		{
			try
			{
				
				Thread.sleep(0);
				name=new ArrayList<String>();
				detail=new ArrayList<String>();
				plan=new ArrayList<String>();
				img=new ArrayList<Bitmap>();
				// listFiles returns null when the path is not a readable directory; the lists then
				// stay empty and onPostExecute shows the empty label
				files=currentFile.listFiles();
				if(files!=null)
				{
					Arrays.sort(files, new FileComparator());
					for(File f:files)
					{
						if(f.isDirectory())
						{
							name.add(f.getName());
							detail.add(f.getAbsolutePath());
							img.add(BitmapFactory.decodeResource(getResources(), R.drawable.folders));
							// list() is called up to three times; 0 children gives "0 item", 1
							// gives "1 item", 5 gives "5 items", and a null listing gives "0 item"
							if(f.list()!=null)
							{
								if(f.list().length>1)
								{
									plan.add(f.list().length+" items");
								}
								else
								{
									plan.add(f.list().length+" item");
								}
							}
							else
							{
								plan.add("0 item");
							}
						}
						else
						if(f.toString().endsWith(ext))
						{
							name.add(f.getName());
							detail.add(f.getAbsolutePath());
							img.add(BitmapFactory.decodeResource(getResources(), R.drawable.file));
							// replaces the generic file icon with the txt or xls icon according to
							// the suffix
							if(f.toString().endsWith(".txt"))
							{
								img.set(img.size() - 1, BitmapFactory.decodeResource(getResources(), R.drawable.txt));
							}
							if(f.toString().endsWith(".xls"))
							{
								img.set(img.size() - 1, BitmapFactory.decodeResource(getResources(), R.drawable.xls));
							}
							plan.add(FileSize(f.length()));
						}
					}

				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer[] values)
		{
		}

		@Override
		protected void onPostExecute(String result)
		{
			progres.cancel();
			// plan is passed as the adapter's detail list, so a row's second line shows the count
			// or size, not the path
			adapter=new Adapters(pickFile.this, name, plan, img);
			TextView tv=(TextView)findViewById(R.id.tvEmpty);
			if(name.size()==0)
			{
				tv.setVisibility(View.VISIBLE);
				lv.setAdapter(adapter);
			}
			else
			{
				tv.setVisibility(View.GONE);
				lv.setAdapter(adapter);
				// the scroll state is restored only when returning upward, and the entry used is
				// removed so the stack mirrors Nav
				if(back)
				{
					if(!stateList.isEmpty())
					{
						lv.onRestoreInstanceState(stateList.get(stateList.size()-1));
						stateList.remove(stateList.size()-1);
					}
				}
			}
			
		}
	}

	/**
	 * binds the three lists by reference; rows use row_main, or row_main_light when the theme is
	 * not "dark"
	 */
	public class Adapters extends BaseAdapter
	{
		private List<String> name, detail;
		private List<Bitmap> img;
		private Activity con;
		private int mSelectedIndex = -1;
		private LayoutInflater mLayoutInflater = null;

		public Adapters(Activity context, List<String> theName, List<String> theDetail, List<Bitmap> imag)
		{
			this.con = context;
			this.name = theName;
			this.detail = theDetail;
			img=imag;
            mLayoutInflater = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return name.size();
		}

		@Override
		public Object getItem(int position)
		{
			return name.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public void setSelectedIndex(int index)
		{
			mSelectedIndex = index;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup p3)
		{
			View rowView = null;

			// a recycled row already carries its holder as a tag, so only new rows are inflated
			// and looked up
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_main, null);
				if(!theme.equals("dark"))
				{
					rowView = inflater.inflate(R.layout.row_main_light, null);
				}
				CompleteListViewHolder viewHolder = new CompleteListViewHolder(rowView);
				rowView.setTag(viewHolder);
			}

			else
			{
				rowView = convertView;
			}

			CompleteListViewHolder holder = (CompleteListViewHolder) rowView.getTag();
			holder.tvname.setText(name.get(position));
			holder.tvdetails.setText(detail.get(position));
			holder.tvImg.setImageBitmap(img.get(position));

			return rowView;
		}

	}
	
	
	/**
	 * caches the name, detail and icon views of a row so that getView does not search for them
	 * again
	 */
	class CompleteListViewHolder
	{
		public TextView tvname;
		public TextView tvdetails;
		public ImageView tvImg;

	

		public CompleteListViewHolder(View base)
		{
			this.tvname = (TextView) base.findViewById(R.id.Name);
			this.tvdetails = (TextView) base.findViewById(R.id.Detail);
			this.tvImg = (ImageView)base.findViewById(R.id.Img);


		}
	}
}
