/*
 * Lists recent-file paths in a single-column RecyclerView, reading them through
 * object.recentTextList from the Const.internal file in the app files directory. Tapping a path
 * moves it to the front and returns the whole list in the "recent" extra with Const.INTENT_RECENT,
 * then closes the screen. Removing a path deletes it from the shared list in a background task,
 * rewrites the file as newline-separated paths and sets the same result without closing. The last
 * remaining entry cannot be removed, and removing the first one needs confirmation.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class recent extends Activity
{
	/**
	 * theme is read again by the adapter to choose the row layout
	 */
	String b=null, theme;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setThemes(savedInstanceState);
		
	}
	/**
	 * picks the style and layout from Theme.txt, with "dark" as the default, then fills the list
	 * in either case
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
			setContentView(R.layout.recent);
			getRecentList();
		}
		else
		{
		setTheme(R.style.AppTheme1);
			setContentView(R.layout.recent_light);
			getRecentList();
		}
    }

	/**
	 * any failure while reading or binding the list shows only a toast
	 */
	private void getRecentList()
	{
		try
		{
			RecyclerView lv=(RecyclerView)findViewById(R.id.recentList);
			lv.setLayoutManager(new GridLayoutManager(this, 1));
			lv.setHasFixedSize(true);
			object obj=new object(this);
			ArrayList<String> open;
			open = obj.recentTextList(new File(getFilesDir(), Const.internal));
			recent_adapter adapters= new recent_adapter(this, open);
			lv.setAdapter(adapters);

		}
		catch(Exception ex)
		{
			showToast("initialisation error");
		}
	}
	@Override
	public void onBackPressed()
	{
	super.onBackPressed();
	overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
	}

	private void showToast(String mes)
	{
		Toast.makeText(this, mes, Toast.LENGTH_LONG).show();
	}
/**
 * works on the same openList instance that is returned to the caller, so removals and reorders
 * change that list in place
 */
private class recent_adapter extends RecyclerView.Adapter<recentViewHolder>
{
	private AlertDialog alertDialog;
	ArrayList<String> openList;
	Activity context;
    recent_adapter(Activity con, ArrayList<String> lists)
	{
		context = con;
		openList = lists;
	}
	@Override
	public recentViewHolder onCreateViewHolder(ViewGroup p1, int p2)
	{
		View view= LayoutInflater.from(context).inflate(R.layout.recent_row_view, p1,false);
		if (!theme.equals("dark"))
		{
			view= LayoutInflater.from(context).inflate(R.layout.recent_row_view_light, p1,false);
			// the light row is also Register's form: a row shows only the path and the remove icon
			view.findViewById(R.id.lregister).setVisibility(View.GONE);
			view.findViewById(R.id.lrecent).setVisibility(View.VISIBLE);
		}
		return new recentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(recentViewHolder holder, final int position)
	{
		try
		{
		holder.tv.setText(openList.get(position));
		// each listener captures the position at bind time; rebinding after a removal gives them
		// the updated positions
		holder.tv.setOnClickListener(new OpenClickListener(position));
		holder.remove.setOnClickListener(new RemoveClickListener(position));
		}
		catch(Exception ex)
		{
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
		class OpenClickListener implements View.OnClickListener
		{
        private int position;
			OpenClickListener(int pos)
			{
				position = pos;
			}
			@Override
			public void onClick(View p1)
			{
				// move the chosen file to the top of the list and return it
				String firstFile = openList.get(position);
				// remove(Object) drops the first equal string before the path is reinserted at the
				// front, e.g. ["a","b","c"] with "c" tapped becomes ["c","a","b"]
				openList.remove(openList.get(position));
				openList.add(0, firstFile);
				Intent	data=new Intent();
				data.putStringArrayListExtra("recent", openList);
				context.setResult(Const.INTENT_RECENT, data);
				context.finish();
				context.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			}
		}
		class RemoveClickListener implements View.OnClickListener
		{
			private int position;
			RemoveClickListener(int pos){
				position = pos;}
		@Override
		public void onClick(View p1)
		{
			// a list of one is kept intact, index 0 asks for confirmation first, and any other
			// index is removed at once
			if (openList.size() == 1)
			{
				Toast.makeText(context, "You cannot remove all the files.", Toast.LENGTH_LONG).show();
			}
			else
			if(position==0)
			{
				showRemoveDialog(position);
			}
			else
			{
				new save(position).execute();
			}
		}
	}
	@Override
	public int getItemCount()
	{
	return openList.size();
	}
	/**
	 * on Yes, the confirm listener dismisses the dialog and starts the same removal task
	 */
	private void showRemoveDialog(int position){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Do you want to remove the current file? Removing this file will be replaced by the second file in the selected coordinate boxes.")
				.setCancelable(true)
					.setPositiveButton("Yes", new ConfirmRemoveListener(position))
						   .setNegativeButton("No", new CancelRemoveListener());
								alertDialog = builder.create();
									alertDialog.show();}
                                        class ConfirmRemoveListener implements DialogInterface.OnClickListener
										{
                                            private int position;
                                            ConfirmRemoveListener(int pos)
											{
                                                this.position = pos;
                                            }
                                            public void onClick(DialogInterface p1, int p2){
                                                alertDialog.dismiss();
                                                new save(position).execute();
                                            }
                                        }
                                        class CancelRemoveListener implements DialogInterface.OnClickListener
										{
											public void onClick(DialogInterface p1, int p2){
												alertDialog.dismiss();
											}}
	/**
	 * removes the entry at position off the UI thread and saves what remains, e.g. ["a","b"] with
	 * position 0 is written as "b", with the trailing newline trimmed
	 */
	private class save extends AsyncTask<Void, Void, Void>
	{
		int position;
		ProgressDialog progress = new ProgressDialog(recent_adapter.this.context);
		save(int pos){
			position = pos;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Removing...");
			progress.setCancelable(true);

			progress.show();
		}
		@Override
		protected Void doInBackground(Void[] p1)
		{
			recent_adapter.this.openList.remove(recent_adapter.this.openList.get(position));

			StringBuilder sb = new StringBuilder();
			for (String s : recent_adapter.this.openList)
			{
				sb.append(s + "\n");
			}
			object obj = new object(recent.this);

			obj.WriteFile(new File(recent_adapter.this.context.getFilesDir(), Const.internal), sb.toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			progress.dismiss();

			// the removal notice shifts the rows below, and the range change rebinds them so their
			// listeners get the new positions
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, getItemCount());
			Intent	data=new Intent();
			data.putStringArrayListExtra("recent", openList);
			// the updated list is set as the result while the screen stays open, so a later back
			// press still delivers it
			context.setResult(Const.INTENT_RECENT, data);
			Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();

		}
	}
}
}
