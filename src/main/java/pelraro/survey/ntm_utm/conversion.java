/*
 * Activity that shows a layout and, as it starts, uses ReadDataTask to display a non-cancellable
 * progress dialog for about one second.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

public class conversion extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.design_navigation_menu);
		read();
	}
	private void read()
	{
		try
		{
			AsyncTask readTsk = new ReadDataTask();
			// From Honeycomb on, execute runs tasks one at a time, so this branch uses the thread
			// pool executor to let this task run alongside others; older versions use execute.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				readTsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
			else
			{
				readTsk.execute(new String[0]);
			}
		}
	    catch(Exception e){}
	}
	class ReadDataTask extends AsyncTask<String,String,String> 
	{
		ProgressDialog progress;	
		String data = "";
		String[] params = { "", "" };

		ReadDataTask()
		{
			super();
			progress = new ProgressDialog(conversion.this);
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progress.setCancelable(false); 
			progress.setMessage("reading data..");
			progress.show();
		}
		@Override
		protected String doInBackground(String... params)
		{
			String exception = null;
			try
			{
				Thread.sleep(1000);
			}
			catch(Exception e)
			{
			    exception = e.getMessage();
			}
			// Returns null after the sleep, or the exception's message if the sleep was
			// interrupted; onPostExecute ignores the result and only dismisses the dialog.
			return exception;
		}
		@Override
		protected void onPostExecute(String e) 
		{
			progress.dismiss();
		}
	}
}
