/*
 * Wires the screen's billing, zone, file-import and dialog events to shared activity state, and
 * holds no logic of its own beyond index arithmetic. Listeners turn a view id into a slot index
 * and write it into shared fields such as itsTyping, activeButton, indexListNtm and focusedSlot,
 * which other activity methods then read. Positions 0 and 1 belong to the UTM and WGS inputs, so
 * slot ids are shifted by 2 for imageTransparent and by 3 for activeButton. For example, slot id 1
 * gives imageTransparent(3, …) and activeButton 4. File import runs on an AsyncTask that reads two
 * values off the UI thread and fills the matching fields on completion.
 */
package pelraro.survey.ntm_utm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;

import pelraro.survey.ntm_utm.InApp.BillingProcessor;
import pelraro.survey.ntm_utm.InApp.TransactionDetails;

public class MultipleConvertWorld
        extends AppCompatActivity
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Forwards billing readiness to the activity only when it was built with the mode string
     * "initialise"; purchase, error and restore callbacks are ignored. Its nested listeners reach
     * the activity through the same outer reference.
     */
    class BillingHandler
            implements BillingProcessor.IBillingHandler {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;
        private final String data;

        @Override
        public void onBillingInitialized() {
            // data must be non-null, since equals is called on it; any other mode string makes
            // initialisation a no-op.
            if (data.equals("initialise")) {
                world.purchaseUpdate();
            }
        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }

        class ZoneButtonListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // The button id is stored in pos_file_selected_mode before openSetOfZone runs, so
                // the value is already in place when the zone set opens.
                world.pos_file_selected_mode = v.getId();
                world.openSetOfZone();
            }

        }

        class ZoneIdClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Id 0 is refused with a message, and any other id is passed on unchanged as the
                // zone, e.g. a view with id 5 calls setZone(5).
                if (v.getId() == 0) {
                    world.msgBox("Not allowed");
                } else
                    world.setZone(v.getId());
            }

        }


        class UtmSlotClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View view) {
                world.indexListNtm = 0;
                // The view id doubles as a list index, so it must be a valid position in
                // btnListUtm or get throws. For id 2, selectedIndex and indexListNtm become 2 and
                // focusedSlot 5.
                world.selectedIndex = world.indexListNtm = view.getId();
                world.focusedSlot = world.indexListNtm + 3;
                world.switchButtonState(((ImageView) world.btnListUtm.get(world.selectedIndex)), 2);
            }
        }

        class NtmSlotClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View view) {
                world.indexListNtm = 0;
                world.selectedIndex = world.indexListNtm = view.getId();
                world.focusedSlot = world.indexListNtm + 3;
                // Passes state 1 for NTM buttons, where the UTM listener passes 2; the rest of the
                // handling is identical.
                world.switchButtonState(((ImageView) world.btnListNtm.get(world.selectedIndex)), 1);
            }
        }


        class PrimaryFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // Only gaining focus updates state; losing focus leaves itsTyping and activeButton
                // as they were.
                if (hasFocus) {
                    world.itsTyping = view.getId();
                    world.imageTransparent(world.itsTyping + 2, 0);
                    world.activeButton = world.itsTyping + 3;
                }
            }
        }

        class SecondaryFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    world.itsTyping = view.getId();
                    // Differs from the primary listener only in passing 1 instead of 0 as the
                    // second argument to imageTransparent.
                    world.imageTransparent(world.itsTyping + 2, 1);
                    world.activeButton = world.itsTyping + 3;
                }
            }
        }


        BillingHandler(String data) {
            this.data = data;
        }

    }

    /*
     * Reads the first two values of a .txt, .csv or .xls file into the input fields.
     * which: -2 fills the UTM fields, -1 the WGS fields, a value above -1 the NTM slot with that id.
     */
    class ConvertFileTask extends AsyncTask<String, Void, String> {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;
        private final String path;
        private final int which;

        /**
         * Created in the constructor so that onPreExecute, which runs before doInBackground,
         * already has a dialog to show.
         */
        ProgressDialog progress;
        object lock;
        String label;
        String error = "";
        /**
         * Starts as two empty strings, so a path with no recognised extension fills the fields
         * with empty text rather than failing.
         */
        String[] values = new String[]{"", ""};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("opening file in progress");
            progress.setCancelable(true);
            progress.show();
        }

        /**
         * Returns null on success and the exception message on failure; onPostExecute treats any
         * non-null result as an error to show.
         */
        @Override
        protected String doInBackground(String[] params) {
            try {
                File file = new File(path);
                // The extension checks use endsWith and so are case-sensitive: "data.TXT" matches
                // neither and leaves values empty.
                if (path.endsWith(".txt") || path.endsWith(".csv")) {
                    values = world.txt.read(file);
                }
                if (path.endsWith(".xls")) {
                    values = new excel().read(new File(path));
                }
                // Picks the label target: Const.utm for -2 (and any value below -1), Const.wgs for
                // -1, and for slots Const.ntm joined with itsTyping, e.g. itsTyping 2 gives
                // Const.ntm + "2".
                String to = Const.utm;
                if (which == -1)
                    to = Const.wgs;
                if (which > -1) {
                    // Sets indexListNtm only when some NTM button's id equals which; with no
                    // match, the previous index is kept and used later in onPostExecute.
                    for (int i = 0; i < world.btnListNtm.size(); i++) {
                        if (((ImageView) world.btnListNtm.get(i)).getId() == which) {
                            world.indexListNtm = which;
                            break;
                        }
                    }
                    to = Const.ntm + world.itsTyping;

                }
                world.refreshLabel(path, to);
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        /**
         * Persists the zone in the app files directory under Const.utmzoneHem. The first call
         * writes the given text and uses it, while later calls ignore the argument and use the
         * trimmed file content. zoneVal is rebuilt on every call.
         */
        private void getUtmZone(String new_zone) {
            world.zoneVal = new StringBuilder();
            File file = new File(world.getFilesDir(), Const.utmzoneHem);
            if (!file.exists()) {
                world.txt.WriteFile(file, new_zone);
                world.zoneVal.append(new_zone);
            } else {
                world.zoneVal.append(world.txt.ReadFile(file).trim());
            }

        }


        /**
         * Runs on the UI thread, and the progress dialog is dismissed before either outcome is
         * handled.
         */
        @Override
        protected void onPostExecute(String e) {
            super.onPostExecute(e);
            progress.dismiss();
            if (e != null) {
                world.msgBox(e);
            } else {
                try {
                    // Records the source path first so that every branch below can show it in its
                    // path label.
                    world.path_convert = path;

                    if (which == -2) {
                        world.utm_easting.setText(values[0].trim());
                        world.utm_northing.setText(values[1].trim());
                        world.path_ntm.setText(world.path_convert);
                        String new_zone = "32N", new_hem = "32N";
                        // Sends "32N\n32N", which is written only if the zone file does not exist
                        // yet; an existing file keeps its stored value.
                        getUtmZone((new_zone + "\n") + new_hem);
                        world.imageTransparent(0, 0);
                        world.activeButton = 1;
                    }
                    if (which == -1) {
                        world.lon.setText(values[0].trim());
                        world.lat.setText(values[1].trim());

                        // The number format is chosen from the first value: "12,5" contains a
                        // comma and selects decimal mode with label DEC, while anything else
                        // selects D.M.S.
                        if (values[0].contains(",")) {
                            world.sDms = false;
                            world.decimalLabel.setText("DEC");
                        } else {
                            world.sDms = true;
                            world.decimalLabel.setText("D.M.S");
                        }
                        world.path_wgs.setText(world.path_convert);
                        world.imageTransparent(1, 0);
                        world.activeButton = 2;
                    }
                    if (which > -1) {
                        // Uses the index found during the background search as the typing
                        // position, so all three lists must hold an entry at that index.
                        world.itsTyping = world.indexListNtm;
                        world.imageTransparent(world.itsTyping + 2, 0);
                        world.activeButton = world.itsTyping + 3;
                        ((EditText) world.ntm_easting_list.get(world.itsTyping)).setText(values[0].trim());
                        ((EditText) world.ntm_northing_list.get(world.itsTyping)).setText(values[1].trim());
                        ((TextView) world.path_ntm_list.get(world.itsTyping)).setText(world.path_convert);
                    }
                } catch (Exception ex) {
                    // Any failure while filling fields, such as an index outside a list, is
                    // reported as a message instead of ending the activity.
                    world.msgBox(ex.getMessage());
                }
            }
        }

        /**
         * The ProgressDialog takes the activity as its context, so the task must be built while
         * the activity is alive.
         */
        ConvertFileTask(String path, int id) {
            this.path = path;
            which = id;
            progress = new ProgressDialog(world);
            lock = new object();
        }

    }

    private TextView ntm, path_ntm, utm;
    private EditText lat, lon, utm_easting, utm_northing;


    class DismissAndSubscribeClickListenerA implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View view) {
            world.dg.dismiss();
            // Closes the dialog before starting the skuDetails task with an empty argument array.
            new skuDetails().execute(new String[0]);
        }
    }


    class DismissClickListener implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View view) {
            world.dg.dismiss();
        }


        class ZoneToggleClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Passes false together with the clicked id to switchPanelVisibility.
                world.switchPanelVisibility(false, v.getId());
            }

        }

        class ZoneSelectClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Id 0 is refused through MySuggestion rather than msgBox; other ids are passed to
                // setZoneForMultiple.
                if (v.getId() == 0) {
                    world.MySuggestion("Not allowed");
                } else {
                    world.setZoneForMultiple(v.getId());
                }
            }

        }


        class UtmSlotPanelClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View view) {
                world.pos_file_selected_mode = 0;
                // The panel variant writes the id into indexListUtm and pos_file_selected_mode and
                // sets activeButtonPanel to id + 3, e.g. id 1 gives 4.
                world.indexListUtm = world.pos_file_selected_mode = view.getId();
                world.activeButtonPanel = world.pos_file_selected_mode + 3;
                world.switchButtonStatePanel(((ImageView) world.btnListUtmPanel.get(world.indexListUtm)), 2);
            }
        }

        class NtmSlotPanelClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View view) {
                world.pos_file_selected_mode = 0;
                world.indexListUtm = world.pos_file_selected_mode = view.getId();
                world.activeButtonPanel = world.pos_file_selected_mode + 3;
                world.switchButtonStatePanel(((ImageView) world.btnListNtmPanel.get(world.indexListUtm)), 1);
            }
        }


        class UtmFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    // Panel focus uses its own fields: focusedSlot takes the id, the image index
                    // is id + 2 and screenSubject is id + 3.
                    world.focusedSlot = view.getId();
                    world.imageTransparentPanel(world.focusedSlot + 2, 0);
                    world.screenSubject = world.focusedSlot + 3;
                }
            }
        }

        class NtmFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    world.focusedSlot = view.getId();
                    world.imageTransparentPanel(world.focusedSlot + 2, 1);
                    world.screenSubject = world.focusedSlot + 3;
                }
            }
        }


    }

    class DismissAndSubscribeClickListenerB implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View view) {
            world.dg.dismiss();
            new skuDetails().execute(new String[0]);
        }
    }

    class DismissButtonListener implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View view) {
            world.dg.dismiss();
        }
    }

    class DismissCloseListener implements View.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(View v) {
            world.dg.dismiss();
        }
    }

    class ConfirmDismissAndSubscribeListener implements DialogInterface.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;
        private final android.app.AlertDialog dialog;

        /**
         * Ignores the DialogInterface argument and dismisses the alert passed to the constructor,
         * along with panelListDialog, before fetching sku details.
         */
        @Override
        public void onClick(DialogInterface d, int which) {
            dialog.dismiss();
            world.panelListDialog.dismiss();
            new skuDetails().execute(new String[0]);
        }

        ConfirmDismissAndSubscribeListener(android.app.AlertDialog dialog) {
            this.dialog = dialog;
        }
    }

    class DismissDialogListener2 implements DialogInterface.OnClickListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onClick(DialogInterface d, int which) {
            // Only closes panelListDialog; no purchase flow is started.
            world.panelListDialog.dismiss();
        }
    }

    class FieldFocusListener implements View.OnFocusChangeListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                world.itsTyping = view.getId();
                // Always uses image index 2 and activeButton 3, the same position as slot 0,
                // whatever id gained focus; itsTyping still takes the real id.
                world.imageTransparent(2, 0);
                world.activeButton = 3;
            }
        }
    }

    class OneValueFocusListener implements View.OnFocusChangeListener {
        private final MultipleConvertWorld world = MultipleConvertWorld.this;

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                world.itsTyping = view.getId();
                // Same as the field focus listener except that 1 is passed instead of 0 as the
                // second argument to imageTransparent.
                world.imageTransparent(2, 1);
                world.activeButton = 3;
            }
        }
    }

}
