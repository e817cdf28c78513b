/*
 * Holds an activity and a URL, and supplies two dialog button listeners: one cancels the dialog,
 * and the other cancels it and then calls object.rateApp with the activity and its package name.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class checkUpdate 
{
	String error = "";
	int versionCode;
	Activity activity;
	String urls;
	public checkUpdate(Activity activity,String urls)
	{
		this.activity=activity;
		this.urls = urls;
	}
	
	class CancelClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		
		@Override
		public void onClick(View view)
		{
			dialog.cancel();
		}
		
		CancelClickListener(AlertDialog dialog)
		{
			this.dialog = dialog;
		}
	}
	class RateClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		private final Activity activity;
		
		@Override
		public void onClick(View view)
		{
			dialog.cancel();
			object thisobject = new object();
			// The package name comes from the activity given to this listener, not from the outer
			// field.
			thisobject.rateApp(activity,activity.getPackageName());
		}
		
		RateClickListener(AlertDialog dialog,Activity activity)
		{
			this.dialog = dialog;
			this.activity = activity;
		}
	}
}
