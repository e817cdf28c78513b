/*
 * Handles the subscription-purchase dialogs, exporting to TXT, XLS or CSV, and input-field focus
 * tracking for the world multiple-conversion screen. Purchase, notice and upgrade buttons dismiss
 * their dialog and start a new skuDetails task. That task resets the shared item lists on the UI
 * thread, fills them in the background from the listing of each subscription not yet held, then
 * shows the purchase dialog. Export buttons dismiss alertDialog, call checkSection, build a target
 * path from getpath and pass it to savefile for a result. Focus listeners call swap and record the
 * active group in sw.
 */
package pelraro.survey.ntm_utm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.util.ArrayList;

import pelraro.survey.ntm_utm.InApp.BillingProcessor;
import pelraro.survey.ntm_utm.InApp.SkuDetails;
import pelraro.survey.ntm_utm.InApp.TransactionDetails;
import pelraro.survey.ntm_utm.InApp.purchase_model;

public class MultipleConvertWorld extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener{
	
	/**
	 * Choice dialog that every export listener dismisses first, before building the target name.
	 */
	private AlertDialog alertDialog;
	/**
	 * Source path whose file name, with its extension replaced, names the export; if it is null,
	 * new File throws and the export listener shows its toast.
	 */
	private String getpath;
	private object obj;
	/**
	 * Stays 0 until a field gains focus, then holds 1, 2 or 3 for the group whose field last
	 * gained focus.
	 */
	private int sw = 0;
	
	//PURCHASE
	class LoadSkuClickListener implements View.OnClickListener{
		/**
		 * Closes the purchase dialog before the task's onPreExecute shows the progress bar and
		 * rebuilds the lists.
		 */
		@Override
		public void onClick(View v) {
			purchaseDialog.dismiss();
			new skuDetails().execute();								//loading data
		}
	}
	
	class ReloadSkuClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			purchaseDialog.dismiss();
			new skuDetails().execute();								//loading data
		}
	}

	class DismissPurchaseListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			purchaseDialog.dismiss();
		}
	}
	
	/**
	 * Closes both the dialog it was built with and upgradeDialog, then reloads the listings.
	 */
	class UpgradeDialogClickListener implements DialogInterface.OnClickListener{
		private final android.app.AlertDialog dialog;
		@Override
		public void onClick(DialogInterface di, int which) {
			this.dialog.dismiss();
			
			upgradeDialog.dismiss();
			new skuDetails().execute();								//loading data
		}
		
		UpgradeDialogClickListener(android.app.AlertDialog dialog){this.dialog=dialog;}
	}
	
	/**
	 * Also stores the focused view id in focusedViewId, then does the same swap(2, 0) and sw=3 as
	 * GroupThreeFirstFocusListener.
	 */
	class FieldFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				focusedViewId=view.getId();
				swap(2, 0);
				sw=3;
			}
		}
	}
	
	class NoticeLoadSkuListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			noticeDialog.dismiss();
			new skuDetails().execute();								//loading data
		}
	}
	
	class NoticeDismissListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			noticeDialog.dismiss();
		}
	}
	
	/**
	 * Creating the file records that the notice was seen; any failure is ignored, so dismissing
	 * and the billing start never depend on it.
	 */
	class NoticeInitBillingListener implements View.OnClickListener{
		private final File file;
		@Override
		public void onClick(View v) {
			noticeDialog.dismiss();
			if(canStartBilling()){
				notifyBilling("initialise");
			}
			//marks that the notice has been shown
			try {
				file.createNewFile();
			} catch (Exception e) {}
		}
		
		NoticeInitBillingListener(File file){this.file=file;}
	}
	 
	//InApp purchase
	class BillingInitHandler implements BillingProcessor.IBillingHandler{ 
		private final String data;
		 @Override 
		 public void onBillingInitialized() { 
			 if(data.equals("initialise"))onBillingReady(); 
		 } 
		 
		BillingInitHandler(String data){this.data=data;}
		
		 @Override 
		 public void onBillingError(int errorCode, Throwable error) { 
		 } 
		 @Override 
		 public void onProductPurchased(String productId, TransactionDetails details) { 
		 } 
		 @Override 
		 public void onPurchaseHistoryRestored() { 
		 }
	}
	
	//loads the listing details of every subscription not yet subscribed
	private class skuDetails extends AsyncTask<String, Void, String>{
		String error="";
		
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			// Fresh lists on every run, so reloading never appends to the previous listing, and
			// selectedPosition -1 clears any earlier choice.
			purchase_items = new ArrayList<purchase_model>();
			purchase_adp = new purchase_adapter(MultipleConvertWorld.this, purchase_items);
			st = new ArrayList<Integer>();
			selectedPosition = -1;
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled(String s) {
			purchaseDialog.dismiss();
			super.onCancelled(s);
		}
		
		@Override
		protected String doInBackground(String... ss) {
			try {
				// st gets the index into subscriptionIds of each added item, in step with
				// purchase_items; with ids 0 and 2 unsubscribed, st is [0, 2] and list position 1
				// came from subscriptionIds[2].
				for(int i=0; i<subscriptionIds.length; i++){
					if(!bp.isSubscribed(subscriptionIds[i])){
						SkuDetails details=bp.getSubscriptionListingDetails(subscriptionIds[i]);
						String title=details.title;
						// Keeps the text before the first "(", so "Pro (World)" gives "Pro "; a
						// title without "(" makes substring throw and ends the loop.
						String name=title.substring(0, title.indexOf("("));
						String priceText=details.priceText;
						String description=details.description;
						st.add(i);
						purchase_items.add(new purchase_model(priceText, name, description, R.drawable.appicon));
					}
				}
			} catch (Exception e) {
				error=e.getMessage();
			}
			// The task's result is not used; onPostExecute reads the shared lists instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			// The dialog is shown even when every subscription is already held and the list is
			// empty.
			progressBar.setVisibility(View.GONE);
			showPurchaseDialog();
			super.onPostExecute(s);
		}
		
		public skuDetails() {}
		
		/**
		 * Each of these listeners cancels this task with interruption, which leads to onCancelled
		 * instead of onPostExecute.
		 */
		class FirstCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class SecondCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class ThirdCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class FourthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class FifthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class SixthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class SeventhCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class EighthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class NinthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class TenthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class EleventhCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class TwelfthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class ThirteenthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
		
		class FourteenthCancelListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface di, int which) {
				skuDetails.this.cancel(true);
			}
		}
	}
	
	//EXPORT
	class ExportTxtListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			try {
				checkSection();
				// Folder for text exports; the other two listeners differ only in the subfolder,
				// the extension and the failure message.
				String folder=obj.getAppFolder("/COORDINATE CONVERSION/WORLD/TXT").toString();
				Intent intent=new Intent(MultipleConvertWorld.this, savefile.class);
				// Example: getpath "/x/pts.csv" gives folder + "/pts.csv", and the last-dot cut
				// turns it into folder + "/pts.txt".
				String path=folder+"/"+new File(getpath).getName();
				String saveAs=path.substring(0, path.lastIndexOf("."))+".txt";
				// savefile receives a two-element array: the folder, then the full proposed file
				// path.
				intent.putExtra("saveAs", new String[]{folder, saveAs});
				// The chosen file returns to this activity under the request code
				// Const.INTENT_WHICH.
				startActivityForResult(intent, Const.INTENT_WHICH);
				// Plays the zoom animation between this screen and savefile.
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			} catch (Exception e) {
				showToast("unable to export data");
			}
		}
	}
	
	class ExportXlsListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			try {
				// checkSection runs before the path is built, and any exception from it or later
				// steps ends in the toast.
				checkSection();
				Intent intent=new Intent(MultipleConvertWorld.this, savefile.class);
				String folder=obj.getAppFolder("/COORDINATE CONVERSION/WORLD/XLS").toString();
				String path=folder+"/"+new File(getpath).getName();
				String saveAs=path.substring(0, path.lastIndexOf("."))+".xls";
				intent.putExtra("saveAs", new String[]{folder, saveAs});
				startActivityForResult(intent, Const.INTENT_WHICH);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			} catch (Exception e) {
				showToast("viewing error");
			}
		}
	}
	
	class ExportCsvListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			try {
				checkSection();
				Intent intent=new Intent(MultipleConvertWorld.this, savefile.class);
				// Only the folder name and the ".csv" suffix differ from the text export.
				String folder=obj.getAppFolder("/COORDINATE CONVERSION/WORLD/CSV").toString();
				String path=folder+"/"+new File(getpath).getName();
				String saveAs=path.substring(0, path.lastIndexOf("."))+".csv";
				intent.putExtra("saveAs", new String[]{folder, saveAs});
				startActivityForResult(intent, Const.INTENT_WHICH);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			} catch (Exception e) {
				showToast("viewing error");
			}
		}
	}
	
	//FOCUS - swaps the radio groups and remembers the active section in sw
	class GroupOneFirstFocusListener implements View.OnFocusChangeListener{
		/**
		 * Focus loss does nothing; only gaining focus updates sw.
		 */
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				// The first argument to swap is always one less than the value stored in sw here.
				swap(0, 0);
				sw=1;
			}
		}
	}
	
	class GroupOneSecondFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(0, 1);
				sw=1;
			}
		}
	}
	
	class GroupOneThirdFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(0, 2);
				sw=1;
			}
		}
	}
	
	/**
	 * Group two has listeners for positions 1 and 0 only.
	 */
	class GroupTwoSecondFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(1, 1);
				sw=2;
			}
		}
	}
	
	class GroupTwoFirstFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(1, 0);
				sw=2;
			}
		}
	}
	
	class GroupThreeFirstFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(2, 0);
				sw=3;
			}
		}
	}
	
	/**
	 * Same as GroupThreeFirstFocusListener except for position 1 in the swap call.
	 */
	class GroupThreeSecondFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View view, boolean state) {
			if(state){
				swap(2, 1);
				sw=3;
			}
		}
	}
}
