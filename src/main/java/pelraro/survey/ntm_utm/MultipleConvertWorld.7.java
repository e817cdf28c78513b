/*
 * Drives the plan-purchase dialogs and the focus tracking of an activity with two input fields.
 * Small listener classes close, confirm or retry the plan dialogs. A billing handler reacts only
 * to initialization. purchase_adapter builds one row per plan. Every listener works on fields of
 * the enclosing activity: the plan dialogs, the per-plan billing processors, the SKU arrays, the
 * st index list and the selected-position fields, so these must be assigned before any listener
 * fires. A row click records its position, closes its dialog, then subscribes to the SKU at index
 * st.get(position) in that plan's SKU array.
 */
package pelraro.survey.ntm_utm;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.ArrayList;

import pelraro.survey.ntm_utm.InApp.BillingProcessor;
import pelraro.survey.ntm_utm.InApp.TransactionDetails;
import pelraro.survey.ntm_utm.InApp.purchase_model;

/**
 * Activity that is its own click and popup-menu listener; its inner classes share its dialog,
 * billing and selection fields.
 */
public class MultipleConvertWorld extends AppCompatActivity implements
    View.OnClickListener,
    PopupMenu.OnMenuItemClickListener {

  /**
   * Closes the second plan dialog without starting a purchase or changing any selection.
   */
  class CloseSecondPlanClick implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      secondPlanDialog.dismiss();
    }

  }

  /**
   * Confirm button of an alert shown over the third plan dialog; both are dismissed before a new
   * skuDetails is executed.
   */
  class ConfirmThirdPlanPurchaseClick implements DialogInterface.OnClickListener {
    private final android.app.AlertDialog dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      // Closes the alert given at construction first, then the third plan dialog under it, so
      // neither is left showing once skuDetails starts.
      this.dialog.dismiss();
      thirdPlanDialog.dismiss();
      new skuDetails().execute();
    }

    /**
     * Binds this listener to one alert instance, the one its onClick will dismiss.
     */
    ConfirmThirdPlanPurchaseClick(android.app.AlertDialog dialog) {
      this.dialog = dialog;
    }

  }

  /**
   * Closes only the third plan dialog; no purchase or skuDetails call follows.
   */
  class CancelThirdPlanClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      thirdPlanDialog.dismiss();
    }

  }

  // Remembers the focused field when the first input gains focus.
  class FirstFieldFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
        // The view id is stored first, then onFieldFocused gets 2 and 0; inputState is set to 3
        // after that call, so any value the call gives inputState is overwritten.
        focusedViewId = view.getId();
        onFieldFocused(2, 0);
        inputState = 3;
      }
    }

  }

  // Remembers the focused field when the second input gains focus.
  class SecondFieldFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
        focusedViewId = view.getId();
        // Same order as the first field's listener; only the second argument differs, 1 instead of
        // 0.
        onFieldFocused(2, 1);
        inputState = 3;
      }
    }

  }

  /**
   * Retry on the seventh plan dialog: the dialog is closed, then a fresh skuDetails is created and
   * executed.
   */
  class SeventhPlanRetryClick implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      seventhPlanDialog.dismiss();
      new skuDetails().execute();
    }

  }

  class FinishClick implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // Ends the activity through finish().
      finish();
    }

  }

  class FifthPlanRetryClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      // If dismissing or starting skuDetails throws, the exception stops here and is not passed on
      // out of the click; getMessage can be null, so showFifthPlanError may receive null.
      try {
        fifthPlanDialog.dismiss();
        new skuDetails().execute();
      } catch (Exception e) {
        showFifthPlanError(e.getMessage());
      }
    }

  }

  /**
   * Seventh-plan counterpart of FifthPlanRetryClick; failures go to showSeventhPlanError instead.
   */
  class SecondRetryClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      try {
        seventhPlanDialog.dismiss();
        new skuDetails().execute();
      } catch (Exception e) {
        showSeventhPlanError(e.getMessage());
      }
    }

  }

  class DismissSafeClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      // Only closes the seventh plan dialog; an exception from dismiss is reported through
      // showSeventhPlanError by its message.
      try {
        seventhPlanDialog.dismiss();
      } catch (Exception e) {
        showSeventhPlanError(e.getMessage());
      }
    }

  }

  /**
   * Confirm button of an alert shown over the seventh plan dialog; it closes the alert, then that
   * dialog, then runs a new skuDetails.
   */
  class ConfirmSecondPurchaseClick implements DialogInterface.OnClickListener {
    private final android.app.AlertDialog dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      this.dialog.dismiss();
      seventhPlanDialog.dismiss();
      new skuDetails().execute();
    }

    ConfirmSecondPurchaseClick(android.app.AlertDialog dialog) {
      this.dialog = dialog;
    }

  }

  /**
   * Closes the seventh plan dialog with no other effect.
   */
  class CancelSeventhPlanClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      seventhPlanDialog.dismiss();
    }

  }

  /**
   * Billing callback that acts only on initialization, and only when built with exactly the text
   * "initialise"; any other text leaves onBillingReady uncalled, and a null text makes equals
   * throw.
   */
  class BillingInitHandler implements BillingProcessor.IBillingHandler {
    private final String data;

    @Override
    public void onBillingInitialized() {
      if (this.data.equals("initialise")) {
        onBillingReady();
      }
    }

    BillingInitHandler(String data) {
      this.data = data;
    }

    /**
     * Errors, purchases and restores are received but nothing is done with them in this handler.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

  }

  // Lists the purchase plans; each row's button starts the subscription for its plan.
  private class purchase_adapter extends ArrayAdapter<purchase_model> {

    /**
     * Each item of the given list becomes one row built from R.layout.purchase_layout.
     */
    public purchase_adapter(Context context, ArrayList<purchase_model> list) {
      super(context, R.layout.purchase_layout, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View rootView = convertView;
      purchase_model purchaseModel = getItem(position);
      ViewHolder viewholder;
      // A row is inflated, and its views are looked up and cached in a ViewHolder tag, only when
      // no recycled view is passed in. A recycled row reuses its tag, so findViewById runs once
      // per row view.
      if (convertView == null) {
        viewholder = new ViewHolder();
        // attachToRoot is false because the list view adds the returned row itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.purchase_layout, parent, false);
        viewholder.bt = (Button) rootView.findViewById(R.id.tvDetail);
        viewholder.tv_price = (TextView) rootView.findViewById(R.id.r);
        viewholder.tv_name = (TextView) rootView.findViewById(R.id.folder);
        viewholder.tv_detail = (TextView) rootView.findViewById(R.id.photo);
        viewholder.tv_img = (ImageView) rootView.findViewById(R.id.tvPlan);
        rootView.setTag(viewholder);
      } else {
        viewholder = (ViewHolder) convertView.getTag();
      }
      // Every view is rebound on each call, because a recycled row still shows the texts and image
      // of the item it last held.
      viewholder.tv_price.setText(purchaseModel.getPrice());
      viewholder.tv_name.setText(purchaseModel.getName());
      viewholder.tv_detail.setText(purchaseModel.getDetail());
      viewholder.tv_img.setImageResource(purchaseModel.getPhoto());
      // A new listener is set on every call so that the button carries this row's position, not
      // the one the recycled view had before; this one subscribes through the second plan.
      viewholder.bt.setOnClickListener(new ItemDetailClick(position));
      return rootView;
    }

    /**
     * Holds the views of one inflated row so later getView calls skip the lookups.
     */
    private class ViewHolder {
      Button bt;
      TextView tv_detail;
      ImageView tv_img;
      TextView tv_name;
      TextView tv_price;

      public ViewHolder() {
      }

    }

    /**
     * Second-plan row action. Example: if st.get(2) is 0, tapping row 2 closes secondPlanDialog,
     * sets secondSelectedPosition to 2 and subscribes to secondPlanSkus[0].
     */
    class ItemDetailClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        secondPlanDialog.dismiss();
        secondSelectedPosition = this.position;
        // The st entry is cast to Integer and unboxed; a position beyond st, or an index beyond
        // secondPlanSkus, throws.
        secondBillingProcessor.subscribe(
            MultipleConvertWorld.this, secondPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemDetailClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same second-plan subscription as ItemDetailClick, bound to one row position.
     */
    class ItemBuyClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        secondPlanDialog.dismiss();
        secondSelectedPosition = this.position;
        secondBillingProcessor.subscribe(
            MultipleConvertWorld.this, secondPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemBuyClick(int position) {
        this.position = position;
      }

    }

    /**
     * Fourth-plan row action: it closes fourthPlanDialog, sets fourthSelectedPosition, then
     * subscribes to fourthPlanSkus at the index st gives for the row.
     */
    class ItemPlanClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        fourthPlanDialog.dismiss();
        fourthSelectedPosition = this.position;
        fourthBillingProcessor.subscribe(
            MultipleConvertWorld.this, fourthPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemPlanClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same fourth-plan path as ItemPlanClick.
     */
    class ItemPlanSecondClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        fourthPlanDialog.dismiss();
        fourthSelectedPosition = this.position;
        fourthBillingProcessor.subscribe(
            MultipleConvertWorld.this, fourthPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemPlanSecondClick(int position) {
        this.position = position;
      }

    }

    /**
     * Seventh-plan row action: seventhPlanDialog is closed and seventhSelectedPosition is set
     * before subscribing through seventhBillingProcessor.
     */
    class ItemPlanThirdClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        seventhPlanDialog.dismiss();
        seventhSelectedPosition = this.position;
        seventhBillingProcessor.subscribe(
            MultipleConvertWorld.this, seventhPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemPlanThirdClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same fourth-plan path as ItemPlanClick.
     */
    class ItemPlanAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        fourthPlanDialog.dismiss();
        fourthSelectedPosition = this.position;
        fourthBillingProcessor.subscribe(
            MultipleConvertWorld.this, fourthPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemPlanAltClick(int position) {
        this.position = position;
      }

    }

    /**
     * First-plan row action: it closes firstPlanDialog, records the row in firstSelectedPosition,
     * then subscribes to firstPlanSkus at the index st gives for the row.
     */
    class ItemRestoreClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        firstPlanDialog.dismiss();
        firstSelectedPosition = this.position;
        firstBillingProcessor.subscribe(
            MultipleConvertWorld.this, firstPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemRestoreClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same first-plan path as ItemRestoreClick.
     */
    class ItemRestoreAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        firstPlanDialog.dismiss();
        firstSelectedPosition = this.position;
        firstBillingProcessor.subscribe(
            MultipleConvertWorld.this, firstPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemRestoreAltClick(int position) {
        this.position = position;
      }

    }

    /**
     * Fifth-plan row action: it closes fifthPlanDialog, sets fifthSelectedPosition, then
     * subscribes through fifthBillingProcessor to fifthPlanSkus at the index st gives.
     */
    class ItemBuyAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        fifthPlanDialog.dismiss();
        fifthSelectedPosition = this.position;
        fifthBillingProcessor.subscribe(
            MultipleConvertWorld.this, fifthPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemBuyAltClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same fifth-plan path as ItemBuyAltClick.
     */
    class ItemBuyOtherClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        fifthPlanDialog.dismiss();
        fifthSelectedPosition = this.position;
        fifthBillingProcessor.subscribe(
            MultipleConvertWorld.this, fifthPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemBuyOtherClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same fifth-plan path as ItemBuyAltClick.
     */
    class ItemBuyOtherAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        fifthPlanDialog.dismiss();
        fifthSelectedPosition = this.position;
        fifthBillingProcessor.subscribe(
            MultipleConvertWorld.this, fifthPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemBuyOtherAltClick(int position) {
        this.position = position;
      }

    }

    /**
     * Third-plan row action: thirdPlanDialog is closed and thirdSelectedPosition set before
     * subscribing to thirdPlanSkus at the index st gives for the row.
     */
    class ItemSubscribeClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        thirdPlanDialog.dismiss();
        thirdSelectedPosition = this.position;
        thirdBillingProcessor.subscribe(
            MultipleConvertWorld.this, thirdPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemSubscribeClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same third-plan path as ItemSubscribeClick.
     */
    class ItemSubscribeThirdClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        thirdPlanDialog.dismiss();
        thirdSelectedPosition = this.position;
        thirdBillingProcessor.subscribe(
            MultipleConvertWorld.this, thirdPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemSubscribeThirdClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same third-plan path as ItemSubscribeClick.
     */
    class ItemSubscribeFourthClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        thirdPlanDialog.dismiss();
        thirdSelectedPosition = this.position;
        thirdBillingProcessor.subscribe(
            MultipleConvertWorld.this, thirdPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemSubscribeFourthClick(int position) {
        this.position = position;
      }

    }

    /**
     * Same third-plan path as ItemSubscribeClick.
     */
    class ItemSubscribeAltClick implements View.OnClickListener {
      private final int position;

      @Override
      public void onClick(View v) {
        thirdPlanDialog.dismiss();
        thirdSelectedPosition = this.position;
        thirdBillingProcessor.subscribe(
            MultipleConvertWorld.this, thirdPlanSkus[((Integer) st.get(this.position)).intValue()]);
      }

      ItemSubscribeAltClick(int position) {
        this.position = position;
      }

    }

  }

}
