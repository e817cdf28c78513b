/*
 * Shows a searchable list of coordinate systems read from a string array resource, marks the one
 * whose index came in the launching intent, and returns the tapped row's index to the caller.
 * onCreate applies the theme, which also calls super.onCreate and sets the layout, and then starts
 * DatumLoadTask. The task's onPreExecute shows a progress dialog and binds the adapter to an empty
 * list. doInBackground parses the resource rows into a side list, and onPostExecute moves them
 * into the shown list, copies them to allRows and updates the title count. The adapter's filter
 * then rebuilds the shown list from allRows on each change of the search text.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This is a class associated with datum_activity.Java
 * it will show a list of coordinate systems or datum name that will be used to transform coordinate
 */

public class datum_activity extends Activity {
	// declaring and initialising variables
	private List<datum_model> datum_model;
    /**
     * Filled on the UI thread with the rows the background task read, then only read by the
     * adapter and filter.
     */
    private ListView listView;
    /**
     * Built in onPreExecute around the datum_model list; the search listener calls its filter.
     */
    settings_adapter adapter  = null;
    private object fileHelper;
    /**
     * Unfiltered copy of every loaded row, filled in onPostExecute; filter reads from it while it
     * clears and refills datum_model.
     */
    List<datum_model> allRows;
    /**
     * Only index 0 is read in the shown code, by setTitleText, as the header text.
     */
    private final String []title_name = {"Geodetic Reference System",
									"Leveling Method",
									"Leveling allowable misclosure",
									"GPS Accuracy",
									"GPS Pause Timing",
									"Error Handling",
									"Undo/Redo Speed",
									"Undo/Redo"
    									};
	TextView titleView;
	/**
	 * Passed to every datum_model constructor as projCheck, which the constructor does not store.
	 */
	private String datumProjCheck = "";
	/**
	 * Parsed from the "datum intent" extra in doInBackground; rows whose check equals it show a
	 * checked radio button, and the list scrolls to that position after loading.
	 */
	private int selectedIndex;
	private AsyncTask<String, String, String> datumClass;
	/**
	 * Stays "dark" when Theme.txt is absent; any other file content picks the light style, the
	 * light layout and the light row layout in getView.
	 */
	String theme = "dark";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ADRTLogCatReader.onContext(this,"com.aide.ui");   // debug binding to aide
    	// setTheme has to come before super.onCreate and setContentView, and getDatums needs the
    	// layout's views, so these two calls keep this order.
    	setThemes(savedInstanceState);                    // this will change themes
        getDatums();                                      // this laods list of coordinate systems 
    }

    /**
     * Calls super.onCreate itself in both branches, so onCreate must not call it again.
     */
    private void setThemes(Bundle savedInstanceState){
    	File file = new File(getFilesDir(), "Theme.txt");
		if (file.exists()) {
			theme = new object(this).ReadFile(file);
		}
    	if(theme.equals("dark")){
    		setTheme(R.style.AppTheme);
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.datum);
    	}else{
    		setTheme(R.style.AppTheme1);
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.datum_light);
    	}
    }
    // This is where long background process are processed in Android
    private void getDatums(){
    	try{
	    	datumClass = new DatumLoadTask();
	    	// From API 11 on, executeOnExecutor runs the task on the thread pool instead of the
	    	// default serial executor; older versions only have execute.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        	 datumClass.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	}else{
	    		datumClass.execute();
	    	}
    	}catch(Exception e){}
    }
    class DatumLoadTask extends AsyncTask< String, String, String > {
    	
    	final datum_activity activity = datum_activity.this;
    	SearchView searchview = null;
    	ProgressDialog progressDialog = new ProgressDialog(activity);
    	// Rows read in the background; they join the adapter's list on the UI thread.
    	final List<datum_model> loaded = new ArrayList<datum_model>();

    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show(); 
            
            // This will show a box indicating new process being processed in the background, thereby preventing force closing
            datum_model = new ArrayList<datum_model>();
            listView = (ListView) findViewById(R.id.list_view);

	        // The adapter is given the same list object that onPostExecute fills from the loaded
	        // rows, so no copy is needed once loading ends.
	        adapter = new settings_adapter( activity, datum_model );
	        listView.setAdapter( adapter );
	        
	        
	     // This is a search functionality, when text is typed, coordinate systems whose title or description contain it will be shown
	        searchview = (SearchView) findViewById(R.id.search_view);
	        // Hidden until onPostExecute succeeds, so no query can reach filter before allRows
	        // exists; filter reads allRows, which is null until then.
	        searchview.setVisibility(View.INVISIBLE);
	        searchview.setOnQueryTextFocusChangeListener (new FocusChangeListener());
	        searchview.setOnQueryTextListener( new QueryTextListener());
            
        }
        @Override
        protected String doInBackground( String... arg0 )
        {
        	fileHelper = new object(activity);  // This perform file operations
            
            String exceptionMessage = null;
            try {
            	// Fixed one-second pause before the extra and the resource are read.
            	Thread.sleep(1000);             // This will make program to sleep for one second
            	Intent intent = getIntent();
            	// With no such extra, index is null and the Integer constructor throws; the catch
            	// below returns the message and no rows are loaded.
            	String index = intent.getStringExtra("datum intent");
            	
            	selectedIndex = new Integer(index);  // marks the runtime selected coordinate system
            	
            	String []n1 = getResources().getStringArray(R.array.datumDetails);
		        for( int x = 0; x < n1.length; x++ )
		        {
		        	String item = n1[x];
		        	// The text before "bc-ul-bc" becomes the meaning and the text after it becomes
		        	// the title, so "descbc-ul-bcname" gives title "name" and meaning "desc". An
		        	// entry without the marker throws here, ending the loop, and rows added before
		        	// it stay in loaded.
		        	String []save = item.split("bc-ul-bc");
		        	
		        	// check is the row's position in the resource array, so it identifies the row
		        	// however the list is later filtered.
		        	loaded.add(new datum_model(save[1], save[0], datumProjCheck, x));
		        }
		        
            } catch( Exception e ) {
                exceptionMessage = e.getMessage();
            }
            return exceptionMessage;
        }

        @SuppressWarnings("unused")
		class QueryTextListener implements SearchView.OnQueryTextListener {

        	@Override
        	public boolean onQueryTextSubmit( String s ) {
	            return false;
	        }

        	@Override
        	public boolean onQueryTextChange( String query )
	        {
        		// Runs on every keystroke; returning false leaves the search view's default
        		// handling in place.
        		adapter.filter( query );
	            return false;
	        }
        }
        
        @SuppressWarnings("unused")
		class FocusChangeListener implements View.OnFocusChangeListener {

        	@Override
	        public void onFocusChange(View v, boolean hasFocus) {
	        }
        }
        @Override
        protected void onPostExecute( String exception )
        {
            super.onPostExecute( exception );
            progressDialog.dismiss();
            // Fills the same list object the adapter holds, on the UI thread, even when
            // doInBackground failed part way.
            datum_model.addAll( loaded );
            allRows = new ArrayList<datum_model>();
	        allRows.addAll( datum_model );
	        
	        titleView = (TextView) findViewById(R.id.tv_setting);
	        setTitleText();
	        
            // On failure only the toast is shown: the adapter is not notified, the list is not
            // scrolled and the search view stays hidden.
            if( exception != null )
            {
                Toast.makeText( activity, exception, Toast.LENGTH_LONG ).show();
            } else {
            	try{
            		adapter.notifyDataSetChanged();
            		// Works because the unfiltered list position equals each row's check; for
            		// example, selectedIndex 12 scrolls to the twelfth resource entry.
            		listView.setSelection( selectedIndex );
            		searchview.setVisibility(View.VISIBLE);
            	}catch(Exception e){
            		Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            	}
                
            }
        }
       
    }
    private void setTitleText(){
    	// With 120 loaded rows the header reads "Geodetic Reference System (120)"; after filtering
    	// it shows the count of matching rows.
    	titleView.setText(new StringBuffer().append(title_name[0]).append(" ").append("(").append(datum_model.size()).append(")").toString());
    }
    
    
    
    // This is where each row content will be loaded into the listview
    private class settings_adapter extends BaseAdapter {  
		
		final datum_activity activity = datum_activity.this;
        Context mContext;
        LayoutInflater inflater;
        /**
         * The same list object as datum_model, so the adapter's changes and the activity's reads
         * see the same rows.
         */
        private List<datum_model> FilterList = null;
        

        //Constructor
        settings_adapter(Context context, List<datum_model> models ) {
        	
            mContext = context;
            FilterList = models;
            inflater = LayoutInflater.from( mContext );

        }
        @Override
        public int getCount() {  
            return FilterList.size();
        }
        @Override
        public datum_model getItem(int p) {  
            return FilterList.get(p);
        }
        @Override
       public long getItemId(int p) {  
            return p;
        }
        @Override
         public View getView(int p, View callBackView, ViewGroup v)
        {  
            ViewHolder holder = null;
            if( callBackView == null )
            {
                holder = new ViewHolder();
                
                // The layout is picked only when a new row view is made; recycled views keep the
                // layout they were inflated with.
                if(activity.theme.equals("dark"))
                	callBackView = inflater.inflate(R.layout.datum_row_view, null);
                else
                	callBackView = inflater.inflate(R.layout.datum_row_view_light, null);
                
                holder.clickArea = (RelativeLayout) callBackView.findViewById(R.id.datumClick);
                holder.tvtitle = (TextView) callBackView.findViewById(R.id.datum);
                holder.tvmeaning = (TextView) callBackView.findViewById(R.id.country);
                holder.tvRad = (RadioButton) callBackView.findViewById(R.id.datum_select);
                
                callBackView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) callBackView.getTag();
            }
            
            
            holder.tvtitle.setText( FilterList.get(p).getTitle() );
            holder.tvmeaning.setText( FilterList.get(p).getMeaning());
            
            // The else branch is needed because recycled row views keep the checked state of the
            // row they showed before.
            if(FilterList.get(p).getCheck() == activity.selectedIndex)
            	holder.tvRad.setChecked(true);
            else
            	holder.tvRad.setChecked(false);
            
            // A new listener is set on each bind so a recycled view reports the position it now
            // shows.
            holder.clickArea.setOnClickListener(new RowClickListener(holder, p) );
            
            return callBackView;
        }

        
        class RowClickListener implements View.OnClickListener
        {
        	private final ViewHolder holder;
            private final int position;

        	RowClickListener( ViewHolder holder, int p )
            {
        		this.holder = holder;
                this.position = p;
            }
        	
            @Override
            public void onClick(View v)
            {

            	holder.tvRad.setChecked(true);
                
                // Returns the row's check, not its list position, because the two differ once
                // filtered; if a search leaves a row with check 17 at position 0, the extra is
                // "17".
                int identity = FilterList.get(position).getCheck();
                
                Intent intent = new Intent();
                intent.putExtra("datum intent", "" + identity);
                
                // The caller gets Const.INTENT_DATUM as the result code and reads the index back
                // from the "datum intent" extra, the same key used for the incoming index.
                activity.setResult(Const.INTENT_DATUM, intent);
                
                activity.finish();
            }
        }

        

        // Filter method
        public void filter( String charText )
        {
            // Lowercased with the default locale, the same as each title and meaning below, so
            // matching ignores case.
            charText = charText.toLowerCase( Locale.getDefault() );
            // Clears the shown list before refilling it from allRows; the two must be
            // different lists or every row is lost.
            FilterList.clear();
            if( charText.isEmpty() )
            {
                FilterList.addAll( allRows );
            } else {
                // The else-if chain adds each row at most once; since contains also covers
                // startsWith, a row matches when its title or meaning contains the text anywhere,
                // so "wgs" keeps any row whose title contains "WGS".
                for (datum_model f : allRows) {
                    if (f.getTitle().toLowerCase( Locale.getDefault()).startsWith(charText))
                        FilterList.add(f);
                    else if (f.getTitle().toLowerCase( Locale.getDefault()).contains(charText))
                        FilterList.add(f);
                    else if (f.getMeaning().toLowerCase( Locale.getDefault()).startsWith(charText))
                        FilterList.add(f);
                    else if (f.getMeaning().toLowerCase( Locale.getDefault()).contains(charText))
                        FilterList.add(f);
                }
            }
            notifyDataSetChanged();
            setTitleText();
            // Scrolls back to the top after each filter, since the earlier position may no longer
            // exist.
            listView.setSelection(0);
        }

		private class ViewHolder
		{
			private TextView tvtitle;
			private TextView tvmeaning;
			private RadioButton tvRad;
			private RelativeLayout clickArea;

			public ViewHolder() {}
		}

    }
    
    @SuppressWarnings("unused")
   	public class datum_model{
   		
   		final datum_activity activity = datum_activity.this;
    	public String title;
    	public String meaning;
    	public int check;
    	
    	/**
    	 * check is the value returned on selection and compared with selectedIndex; projCheck is
    	 * ignored.
    	 */
    	public datum_model(String title, String meaning, String projCheck, int check)
    	{
    		this.title = title;
    		this.meaning = meaning;
    		this.check = check;
    	}

    	
    	public String getTitle() {
    		
    		return title;
    	}

    	public String getMeaning() {
    		
    		return meaning;
    	}
    	
    	public int getCheck() {
    		
    		return check;
    	}
    	
    	public void setCheck(int check) {
    		
    		this.check = check;
    	}
    	public void setTitle(String title) {
    	
    	this.title =  title;
    	}

    	public void setMeaning(String meaning) {
    	
    	this.meaning = meaning;
    	}
    	

    }

}
