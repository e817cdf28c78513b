/*
 * Runs a Google Play subscription screen. On creation it connects a BillingClient, and once setup
 * succeeds it reads the "billing" intent extra: "list_sub" shows the package picker, and any other
 * value checks existing subscriptions. A package list is filled by a background thread that issues
 * an asynchronous SKU-details query; its callback appends purchase_model rows and posts messages
 * to a Handler that refreshes the adapter and hides the progress bar. Tapping a row records its
 * position and starts the purchase flow, whose result arrives in onPurchasesUpdated to be
 * verified, acknowledged and confirmed. The fields purchases, adapter, prg, pos and earning are
 * shared across these steps and are replaced each time a list dialog opens.
 */
package pelraro.survey.ntm_utm.BillingUtil;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pelraro.survey.ntm_utm.Const;
import pelraro.survey.ntm_utm.R;

/**
 * The activity is the PurchasesUpdatedListener passed to every BillingClient builder here, so all
 * purchase-flow results come back through onPurchasesUpdated.
 */
public class billing extends Activity implements PurchasesUpdatedListener {

	/**
	 * Status text built by checkSub; it is reset to "" at the start of each check, and staying
	 * empty means no purchase text was gathered.
	 */
	private String sub = "";
	/**
	 * Indexed by row position in EarningSkuResponse; its five entries line up with the five SKUs
	 * EarningSkuLoader requests.
	 */
	private int[] planIcons = {R.drawable.easy,R.drawable.blaze,R.drawable.smart,R.drawable.mega,R.drawable.master};
	/**
	 * Backing list shared with adapter; each list_product_* call replaces it, and subscribe reads
	 * the tapped row from it by pos.
	 */
	private ArrayList<purchase_model> purchases;
	private purchase_adapter adapter;
	private ProgressBar prg;
	private AlertDialog alertDialog;
	private BillingClient billingClient;
	private String ref ="";
	private String plan_price,plan_name = "";
	/**
	 * Index of the row whose button was last tapped, written by the adapter just before subscribe
	 * reads it.
	 */
	private int pos = 0;
	/**
	 * Either "normal" or "earning", set by the matching list method; returnNewBack uses it to pick
	 * the confirmation button label.
	 */
	private String earning = "normal";
	private Handler handler;
	
	public billing(){
        // The handler is built with the no-looper constructor, so it binds to the looper of the
        // thread that constructs the activity, and messages posted from SKU callbacks are handled
        // on that thread.
        pelraro.survey.ntm_utm.BillingUtil.billing.MessageHandler callback = new MessageHandler();
        handler = new Handler(callback);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
   		ADRTLogCatReader.onContext(this,"com.aide.ui");
   		super.onCreate(savedInstanceState);
		// A setup failure shows the exception message as a toast instead of ending the activity.
		try{
			initialiseBilling();
	   	} catch(Exception e){ showToast(e.getMessage());}
  	}

	/******** billing payment process **********/
  private void initialiseBilling(){
  	
  		//purchasesUpdatedListener always use method onPurchasesUpdated to receive purchase
  		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
  		// The connection is asynchronous, so no content view is set until onBillingSetupFinished
  		// reports OK; a failed setup leaves the screen empty.
  		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() { 
			}
    		@Override
    		public void onBillingSetupFinished(BillingResult billingResult) {
        		// The BillingClient is ready. You can query purchases here.
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
					// The BillingClient connects successfully with Google PlayStore, list any puchases
					final String cmd = getIntent().getStringExtra("billing");
					switch(cmd){
						case "list_sub" : 
							setContentView(R.layout.purchase_layout);
							select_package();
							break;
						// Any other command, such as "SUB", goes to checkSub, which shows a status
						// dialog for "SUB" and otherwise finishes the activity with result 21.
						default :
							checkSub(cmd);
							break;
  					}
				}
			}
		});
  	}
  /**
   * Also reached from the "Load More" button of the status dialog; the earning image only shows a
   * notice, while the normal image loads the normal plan list.
   */
  private void select_package(){
		setContentView(R.layout.select_package);
		final ImageView up = (ImageView)findViewById(R.id.earning_package);
		final ImageView down = (ImageView)findViewById(R.id.normal_package);
		up.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					welcome_earning_package();
				}
		});
		down.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					list_product_normal();
				}
		});
	}
	private void welcome_earning_package(){
		// The dialog is kept in the shared alertDialog field so its Ok button can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  	builder.setMessage("This package is undergoing development and will be activated as soon as possible."+"\n"+
	  							"Please try the Normal package");
	  	builder.setNegativeButton("Ok",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dlg, int pos){
					alertDialog.dismiss();
				}
			});
		alertDialog = builder.create();
		alertDialog.show();
	}
	private void showToast(final String msn){
  			Toast.makeText(this, msn, Toast.LENGTH_LONG).show();
  	}
  	@Override
  	protected void onActivityResult(int req, int res, Intent data){
  		super.onActivityResult(req, res, data);
  		// Only request code 21 opens the earning list; results for any other request are passed to
  		// the superclass only.
  		if(req == 21)list_product_earning();
  	}
  	
  /**
   * Reads the locally cached subscription purchases synchronously. Each purchase overwrites sub,
   * so the last one listed supplies the text. An unacknowledged purchase only sets sub inside its
   * asynchronous acknowledgement callback, and only when that acknowledgement returns OK.
   */
  private void checkSub(final String cmd){
  		sub ="";
  		try{
  			List<Purchase>purs = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
  			for(final Purchase pur : purs){
  				if(!pur.isAcknowledged()){
  					AcknowledgePurchaseParams acknow = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(pur.getPurchaseToken()).build(); 
  					billingClient.acknowledgePurchase(acknow,new AcknowledgePurchaseResponseListener(){
								@Override
								public void onAcknowledgePurchaseResponse(BillingResult billingResult){
									if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
										sub = purchased(pur);
								}
						}
					});
				} else {
  						sub = purchased(pur);
  				}
		}
  					// With "SUB", the status dialog opens and falls back to the inactive text when
  					// no purchase set sub; any other command, or any exception, ends in
  					// returnCheckBack() instead.
  					if(cmd.equals("SUB")){
  						if(sub.isEmpty()){ 
  							sub = "Subscription: Inactive"+"\n"+"\n" +"Premium access: restricted";
  						}
  					returnCheckBack(sub);
  					return;
  				}
  	} catch(Exception e){ }
  		returnCheckBack();
  	}
  
  	private String purchased(final Purchase pur){
  		// Label trace: a PENDING state gives "PENDING" here and then "UNSPECIFIED STATE" on the
  		// next line; every other state gives "PURCHASED" on both lines.
  		final String subscribed = (pur.getPurchaseState() == Purchase.PurchaseState.PENDING ? "PENDING" : "PURCHASED" );
  		final String unspecified_state = (pur.getPurchaseState() == Purchase.PurchaseState.PENDING ? "UNSPECIFIED STATE" : subscribed);
  		StringBuilder sb = new StringBuilder();
  		// Uses the default locale and time zone; getPurchaseTime supplies epoch milliseconds for
  		// the Date.
  		final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
  		// Const.subscribe is only ever set to true here, and only for a PURCHASED state whose
  		// signature verifies; nothing in this class resets it.
  		if(pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED
  				&& verifyValidSignature(pur.getOriginalJson(), pur.getSignature())){
  			Const.subscribe = true;
  		}
  		// Produces blocks of the form "Subscription: PURCHASED", blank line, "Order ID: …", blank
  		// line, "Date: …", blank line, a dashed rule; trim removes the newlines after the rule.
  		return sb.append(new StringBuffer().append("Subscription: ").append(unspecified_state).toString()+"\n"+"\n" +
  					"Order ID: "+pur.getOrderId()+"\n"+"\n"+
  					"Date: "+formatter.format(new Date(pur.getPurchaseTime()))+"\n"+"\n"+
  							 "-----------"+"\n" +"\n").toString().trim();
  	}
  /**
   * Requests details for the single given SKU, and only when the device reports subscription
   * support; PurchaseFlowSkuListener then launches the billing flow.
   */
  private void initiatePurchase(final String ike){
		List<String>skuList = new ArrayList<>() ;
		skuList.add(ike);
		final SkuDetailsParams.Builder prms = SkuDetailsParams.newBuilder();
		prms.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		if(billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK){
			billingClient.querySkuDetailsAsync(prms.build(), new PurchaseFlowSkuListener());
	}else{
    		showToast("Sorry Subscription not Supported. Please Update Play Store");
  	}
	}
  	class PurchaseFlowSkuListener implements SkuDetailsResponseListener{
			@Override
			public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuList){
    			if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK){
    				if(skuList != null && skuList.size() > 0){
    					// Only one SKU was requested, so the first entry is the plan to buy.
    					BillingFlowParams flowParms = BillingFlowParams.newBuilder()
    												.setSkuDetails(skuList.get(0)).build();
    					billingClient.launchBillingFlow(billing.this, flowParms);
    				} else {
    					showToast("Subscribe Item  not found");
    				}
  				} else {
    					showToast(" Error "+responseCode.getDebugMessage());
    			}
  			}
		}
  @Override
	public void onPurchasesUpdated(BillingResult responseCode, List<Purchase>list){
    	// An OK code with a null list falls through to the final branch and shows "Unknown error".
    	if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null ){
    		handlePurchases(list);
    	} else if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
    			// When the item is already owned, the cached subscriptions are re-read and handled
    			// as if they were new, so the user still gets the confirmation dialog.
    			Purchase.PurchasesResult puResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
    			List<Purchase>pList = puResult.getPurchasesList();
    				if(pList != null){
    					handlePurchases(pList);
    				}
    	} else if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
    		showToast("Purchase Canceled");
    	} else {
    		showToast("Unknown error "+ responseCode.getDebugMessage());
  		}
	}
		/**
		 * Only PURCHASED entries with a verified signature go on to confirmation. An
		 * unacknowledged one is acknowledged first and confirmed in the callback on OK. An
		 * already-acknowledged one is confirmed at once and stops the loop, so later purchases in
		 * the list are not examined.
		 */
		private void handlePurchases(final List<Purchase> purchases){
				for(final Purchase pur : purchases){
					if(pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
				if(!verifyValidSignature(pur.getOriginalJson(), pur.getSignature())){
					showToast("Error : Invalid Purchase");
					continue;
						}
				if(!pur.isAcknowledged()){
					AcknowledgePurchaseParams acknowPurchase = AcknowledgePurchaseParams.newBuilder()
																.setPurchaseToken(pur.getPurchaseToken()).build();
					billingClient.acknowledgePurchase(acknowPurchase, new AcknowledgePurchaseResponseListener(){
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult){
							if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
							//if purchase is acknowledged, allow user to have full access to premium features for the time the subscription is valid	
								returnNewBack(); 
							}
						}	
					});
				} else {
					//if purchase was acknowledged, allow user to have full access to premium features for the time the subscription is valid	
					returnNewBack();
					break;
					}
				} else if(pur.getPurchaseState() == Purchase.PurchaseState.PENDING){
					showToast("Purchase is Pending. Please complete Transaction");
				} else if(pur.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){
					showToast("Purchase is refunded or unknown");
				}
			}
		}
	private void returnNewBack(){
  		try{
  			// The shared alertDialog field is reassigned so the button handlers below dismiss this
  			// dialog.
  			alertDialog = new AlertDialog.Builder(this).create();
  			alertDialog.setCancelable(true);
			final LayoutInflater inflater = getLayoutInflater();
			final View dlgLayout = inflater.inflate(R.layout.sub_alertdlg, null);
			alertDialog.setView(dlgLayout);
  			Button action= (Button) dlgLayout.findViewById(R.id.action);
  			Button cancel= (Button) dlgLayout.findViewById(R.id.Cancel);
  			TextView tv = (TextView) dlgLayout.findViewById(R.id.tv);
  			// Both branches run checkSub("SUB") after dismissing; they differ only in the button
  			// label chosen by earning.
  			if(!earning.equals("earning")){
  					action.setText("Status");
  					action.setOnClickListener(new View.OnClickListener(){
  						@Override
  						public void onClick(View view){
  							alertDialog.dismiss();
  							checkSub("SUB");
  					}
  			});

  			} else {
  					action.setText("Register");
  					action.setOnClickListener(new View.OnClickListener(){
  						@Override
  						public void onClick(View view){
  							alertDialog.dismiss();
  							checkSub("SUB");
  					}
  			});

  	}
				cancel.setOnClickListener(new View.OnClickListener(){
  					@Override
  					public void onClick(View view){
  						alertDialog.dismiss();
  					}
  					});
					tv.setText("Congratulations!! your Transaction is successful and your subscription pack is made active.");
					alertDialog.show();
  		} catch(Exception e){ 
  			showToast("error to view subscription detail");
  		}
  	}	
  	private void returnCheckBack(){
  		final Intent back = new Intent();
  		// Ends the activity with result code 21 and an empty intent.
  		setResult(21,back);
  		finish();
  	}
  	/**
  	 * Shows the status text. "Load More" returns to the package picker, while cancel finishes the
  	 * whole activity rather than only the dialog.
  	 */
  	private void returnCheckBack(final String sub){
  			alertDialog = new AlertDialog.Builder(this).create();
  			alertDialog.setCancelable(true);
			final LayoutInflater inflater = getLayoutInflater();
			final View dlgLayout = inflater.inflate(R.layout.sub_alertdlg, null);
			alertDialog.setView(dlgLayout);
  			Button action= (Button) dlgLayout.findViewById(R.id.action);
  			Button cancel= (Button) dlgLayout.findViewById(R.id.Cancel);
  			TextView tv = (TextView) dlgLayout.findViewById(R.id.tv);
  			action.setText("Load More");
  			action.setOnClickListener(new View.OnClickListener(){
  						@Override
  						public void onClick(View view){
  							alertDialog.dismiss();
  							select_package();
  						}
  			});
			cancel.setOnClickListener(new View.OnClickListener(){
  					@Override
  					public void onClick(View view){
  						finish();
  					}
  					});
				tv.setText(sub);
				alertDialog.show();
  			alertDialog.show();
  			
  		}
  	
  	/******* Verifies the purchase signature against the app's Play public key *******/
	private boolean verifyValidSignature(String signedData,String signature){
  		try {
  			return Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY".trim()
		  					,signedData,signature);
		} catch(Exception e){}
		return false;
	}
		 @Override
  		protected void onDestroy(){
  			super.onDestroy();
  			// The null check covers an activity destroyed before initialiseBilling assigned the
  			// client.
  			if(billingClient != null)billingClient.endConnection();
  		}  
  		/**
  		 * One list row. upline is applied as a text colour, and every caller shown here passes 0.
  		 */
  		public class purchase_model{
  		String price,plan,detail,id,free_trial;
  		int photoId, upline;
  			public purchase_model(int photoID,String plan,String details,int upline,String price,String ID,String free_trial){
  				this.price = price;
  				this.plan = plan;
  				this.detail = details;
  				this.photoId = photoID;
  				this.id = ID;
  				this.upline = upline;
  				this.free_trial = free_trial;
  			}
  			public int getUpline() {
    			return this.upline;
    			}
 				public void setUpline(final int upline){
    			this.upline = upline;
    			}
  			public String getPrice(){
  				return this.price;
  			}
  			public void setPrice(final String price){
				this.price = price;
  			}
  				public String getPlan(){
  				return this.plan;
  			}
  			public void setPlan(final String plan){
				this.plan = plan;
  			}
  			public String getDetail(){
  				return this.detail;
  			}
  			public void setDetail(final String detail){
			this.detail = detail;
  			}
  			public String getID(){
  			return this.id;
  			}
  			public void setID(final String id){
    		this.id = id;
    			}
  			public int getPhoto(){
  				return this.photoId;
  			}
  			public void setPhoto(final int photoId){
				this.photoId = photoId;
  			}
 				public String getFreeTrial(){
    			return this.free_trial;
    			}
    			public void setFreeTrial(final String FT){
    				this.free_trial = FT;
    			}
  		}

	/**
	 * Reuses row views through a ViewHolder kept in the view's tag; the button listener is rebound
	 * on every call, so it always refers to the current item and position.
	 */
	private class purchase_adapter extends ArrayAdapter<purchase_model>{
  		
  			public purchase_adapter(final Context context,ArrayList<purchase_model>purchases){
  			super(context, R.layout.purchase_layout, purchases);	
  			}
  			@Override
  			public View getView(final int pos, View mConverterView,final ViewGroup parent){
  			final purchase_model mSub = getItem(pos);
  			final ViewHolder viewholder;
  				if(mConverterView == null){
  					viewholder = new ViewHolder();
  					mConverterView = LayoutInflater.from(getContext()).inflate(R.layout.purchase_row, parent, false);
  					viewholder.bt = (Button) mConverterView.findViewById(R.id.purchase_bt);
  					viewholder.tv_price = (TextView)mConverterView.findViewById(R.id.tvMoney);
  					viewholder.tv_plan =(TextView)mConverterView.findViewById(R.id.tvPlan);
  					viewholder.tv_upline = (TextView)mConverterView.findViewById(R.id.tvUpline);
  					viewholder.tv_detail = (TextView)mConverterView.findViewById(R.id.tvDetail);
  					viewholder.tv_freeTrial = (TextView)mConverterView.findViewById(R.id.tvfreeTrial);
  					viewholder.tv_img = (ImageView)mConverterView.findViewById(R.id.photo);
  					mConverterView.setTag(viewholder);
  				} else {
  					viewholder = (ViewHolder)mConverterView.getTag();
  				}
					viewholder.tv_price.setText(mSub.getPrice());
					viewholder.tv_plan.setText(mSub.getPlan());
					viewholder.tv_freeTrial.setText(mSub.getFreeTrial());
					viewholder.tv_detail.setText(mSub.getDetail());
					// The int is used as an ARGB colour, so a value of 0 makes the text fully
					// transparent.
					viewholder.tv_upline.setTextColor(mSub.getUpline());
					viewholder.tv_img.setImageResource(mSub.getPhoto());
					viewholder.bt.setOnClickListener(new View.OnClickListener(){
								@Override
  								public void onClick(View view){
  								// pos must be stored before subscribe runs, because subscribe
  								// looks the row up by pos, not by the id it receives.
  								billing.this.pos = pos;
  								subscribe(mSub.getID());
  					}
  					});
				return mConverterView;
  		}
  			private class ViewHolder{	
  				Button bt;
				TextView tv_price,tv_upline,tv_detail,tv_plan,tv_freeTrial;
  				ImageView tv_img;
  		}
 }
 /**
  * Creates fresh list and adapter objects for this dialog, so the handler messages that follow
  * refresh only this dialog's rows.
  */
 private void list_product_normal(){
  		earning = "normal";
  		AlertDialog.Builder adlg = new AlertDialog.Builder(this);
        final AlertDialog dlg = adlg.create();
        dlg.setCancelable(true);
		LayoutInflater inflater = getLayoutInflater();
		View dlgLayout = inflater.inflate(R.layout.purchase_layout, null);
		dlg.setView(dlgLayout);
		RelativeLayout r =(RelativeLayout)dlgLayout.findViewById(R.id.r);
		r.setBackgroundResource(R.drawable.normal_package);
		final ListView rv = (ListView)dlgLayout.findViewById(R.id.rv);
		prg = (ProgressBar)dlgLayout.findViewById(R.id.prg);
    	purchases = new ArrayList<>();
    	adapter = new purchase_adapter(this, purchases);
		rv.setAdapter(adapter);
		dlg.show();
		// The SKU request starts from a background thread so the dialog can appear first.
		new NormalSkuLoader().start();
  	}
 /**
  * Waits one second, then requests four subscription SKUs; the query returns immediately, and any
  * exception, including an interrupted sleep, is ignored.
  */
 class NormalSkuLoader extends Thread{
 				 @Override
				 public void run(){
				try{
		  			Thread.sleep(1000);
          							List<String>skuList = new ArrayList<>();
          							skuList.add("chiyenchiyen00");
          							skuList.add("chiyenchiyen02");
          							skuList.add("chiyenchiyen01");
          							skuList.add("chiyenchiyen03");
          							SkuDetailsParams.Builder prms = SkuDetailsParams.newBuilder();
          							prms.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
          							billingClient.querySkuDetailsAsync(prms.build(), new NormalSkuTrialResponse());
          					} catch(Exception e){
    						}								
			}
					
			/**
			 * Adds one row per SKU with a fixed no-trial message and posts no handler messages.
			 */
			class NormalSkuResponse implements SkuDetailsResponseListener{
							// here we just query but not perform purchase, so we dont need to check BillingResponse Code
							@Override
							public  void onSkuDetailsResponse(final BillingResult responseCode,final List<SkuDetails>skuList){
		    				if(skuList != null){
		    					int i = -1;
		    					prg.setVisibility(View.VISIBLE);
		    					for(final SkuDetails sku : skuList){
		    						i++;
		    						String price = sku.getPrice();
		    							String plan = sku.getTitle();
		    							String detail = sku.getDescription();
		    								String id = sku.getSku();
		    								purchases.add(new purchase_model(R.drawable.surveying,plan,detail,0,price,id,"Free subscription is unavailable."));
		    	            }
		    					}
		  	}
		}
		                	/**
		                	 * Picks the trial text from each SKU description. A description
		                	 * without "Free trial" gets the three-day message, and one containing
		                	 * it gets "Free trial is not available." Each added row posts message
		                	 * 1 to refresh the list, and message 2 follows once all SKUs are done.
		                	 */
		                	class NormalSkuTrialResponse implements SkuDetailsResponseListener{
							// here we just query but not perform purchase, so we dont need to check BillingResponse Code
							@Override
							public  void onSkuDetailsResponse(final BillingResult responseCode,final List<SkuDetails>skuList){
		    				if(skuList != null){
		    					int i = -1;
		    					// The progress bar is shown when filling starts; message 2 hides
		    					// it again.
		    					prg.setVisibility(View.VISIBLE);
		    					for(final SkuDetails sku : skuList){
		    						i++;
		    						String price = sku.getPrice();
		    							String plan = sku.getTitle();
		    							String detail = sku.getDescription();
		    								String id = sku.getSku();
		    								if(!sku.getDescription().contains("Free trial")){
		    									String friend = "For first time subscription, you will test app for 3 days without billing.";
		    									purchases.add(new purchase_model(R.drawable.surveying,plan,detail,0,price,id,friend));
		    								} else {
   				            						String friend = "Free trial is not available.";
		    									purchases.add(new purchase_model(R.drawable.surveying,plan,detail,0,price,id,friend));
		    								}
		    								RECEIVE(handler,1);
		    	            	}
		    					}
		    					// Message 2 is sent even when skuList is null, so the progress bar
		    					// is hidden in both cases.
		    					RECEIVE(handler,2);
 		}
		}
		}
  /**
   * Reached through onActivityResult with request code 21; it mirrors list_product_normal but sets
   * the earning background and loader.
   */
  private void list_product_earning(){
  		earning = "earning";
  		AlertDialog.Builder adlg = new AlertDialog.Builder(this);
        final AlertDialog dlg = adlg.create();
        dlg.setCancelable(true);
		LayoutInflater inflater = getLayoutInflater();
		View dlgLayout = inflater.inflate(R.layout.purchase_layout, null);
		dlg.setView(dlgLayout);
		RelativeLayout r =(RelativeLayout)dlgLayout.findViewById(R.id.r);
		r.setBackgroundResource(R.drawable.earning_package);
		final ListView rv = (ListView)dlgLayout.findViewById(R.id.rv);
		prg = (ProgressBar)dlgLayout.findViewById(R.id.prg);
    	purchases = new ArrayList<>();
    	adapter = new purchase_adapter(this, purchases);
		rv.setAdapter(adapter);
		dlg.show();
		new EarningSkuLoader().start();
  	}
		/**
		 * Requests five SKUs, one for each entry of planIcons.
		 */
		class EarningSkuLoader extends Thread{
			@Override
			public void run(){
			try{
		  			Thread.sleep(1000);
		  			List<String>skuList = new ArrayList<>();
		  			skuList.add("chiyenchiyen05");
		  			skuList.add("chiyenchiyen06");
		  			skuList.add("chiyenchiyen07");
		  			skuList.add("chiyenchiyen08");
		  			skuList.add("chiyenchiyen10");
		  			SkuDetailsParams.Builder prms = SkuDetailsParams.newBuilder();
		  			prms.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		  			billingClient.querySkuDetailsAsync(prms.build(), new EarningSkuResponse());
  					} catch(Exception e){
    			}								
			}
			class EarningSkuResponse implements SkuDetailsResponseListener{
				//here we just query but not perform purchase, so we dont need to check BillingResponse Code
				@Override
				public  void onSkuDetailsResponse(final BillingResult responseCode,final List<SkuDetails>skuList){
		    	if(skuList != null){
		    					int i = -1;
		    					for(final SkuDetails sku : skuList){
		    						i++;
		    						String price = sku.getPrice();
		    						String plan = sku.getTitle();
		    							// Keeps the title text before the first "("; for example,
		    							// "Gold (Survey)" becomes "Gold ".
		    							plan = plan.substring(0, plan.indexOf("("));
		    							String detail = sku.getDescription();
		    								String id = sku.getSku();
		    								price.replaceAll("[0-9]", "").replace(",.","");
		    									String friend = "Free trial is not included. Click PROCEED to learn more.";
		    									// i counts from 0 for each returned SKU, so the
		    									// first row gets planIcons[0].
		    									purchases.add(new purchase_model(planIcons[i],plan,detail,0,price,id,friend));
		    	                        RECEIVE(handler,1);
		    	            	}
		    					}
		    					RECEIVE(handler,2);
		}
		}
		}
		/**
		 * Posts a message whose what field is the state code; the handler reads only what, not the
		 * attached bundle.
		 */
		private void RECEIVE(Handler handler,int state){
  				 Message msg = handler.obtainMessage(state);
  				 Bundle bd = new Bundle();
          		bd.putString("RECEIVE", "");
          		msg.setData(bd);
          		handler.sendMessage(msg);
  }
  	class MessageHandler implements Handler.Callback{
  		@Override
        public boolean handleMessage(Message msg){
			// Code 1 refreshes the list and code 2 hides the progress bar; other codes are
			// ignored.
			switch(msg.what){
 				case 1:
                adapter.notifyDataSetChanged();
            	break;
            case 2:
                prg.setVisibility(View.GONE);
                break;
        		}
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
        }
  	}
  /**
   * Copies the plan name and price of the row at pos, keeping only digits and dots in the price:
   * "$4.99" becomes "4.99", and "1,500.00" becomes "1500.00". The purchase then starts at once if
   * the client is ready.
   */
  private void subscribe(final String id){
  		ref = id;
  		plan_name = purchases.get(pos).getPlan();
  		plan_price = purchases.get(pos).getPrice();
  		plan_price = plan_price.replaceAll("[^.0-9]", "");
  		if(billingClient.isReady()){
  			initiatePurchase(purchases.get(pos).getID());
  		} else {
  			// After a lost connection, a new client is built with this activity as listener again,
  			// and the purchase starts only if the new setup reports OK.
  			billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
  			billingClient.startConnection(new BillingClientStateListener(){
				@Override
				public void onBillingServiceDisconnected() { }
    			@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
        			if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
        				initiatePurchase(purchases.get(pos).getID());
        			}else{
        				showToast("Error "+billingResult.getDebugMessage());
        		}
				}
			});

  		}
  	}
}
