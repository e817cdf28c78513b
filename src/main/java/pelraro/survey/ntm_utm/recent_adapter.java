package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the recent-file list; each row opens its file or removes it, and both paths hand the
 * reordered list back through result code 15.
 */
public class recent_adapter extends RecyclerView.Adapter<recentViewHolder> {
    private ArrayList<String> openList;
    private AlertDialog alertDialog;

    private Activity context;


    public recent_adapter(Activity context, ArrayList<String> openList) {
        this.context = context;
        this.openList=openList;
    }

    @Override
    public recentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.pickfile_light, parent, false);
        return new recentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(recentViewHolder holder, int position) {

        try {
            // Listeners capture the bind-time position, so they keep pointing at that index until
            // the row is rebound; a stale index after a removal can open or remove a different
            // entry.
            holder.tv.setText(openList.get(position));
            holder.tv.setOnClickListener(new OpenItemListener(position));
            holder.remove.setOnClickListener(new RemoveItemListener(position));

        } catch (Exception e) {
           Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public int getItemCount() {

        return openList.size();
    }

    /**
     * Asks for confirmation before removing the first entry, since that entry is the one currently
     * in use.
     */
    private void dlg(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage("Do you want to remove the current file? Removing this file will be replaced by the second file in the selected coordinate boxes.")
                .setCancelable(true)
                .setPositiveButton("Yes", new ConfirmRemoveListener(position))
                .setNegativeButton("No", new CancelRemoveListener());
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Moves the tapped entry to the front, returns the whole list as "recent" with result 15 and
     * closes the activity.
     */
    class OpenItemListener implements View.OnClickListener {
        private final int position;
        @Override
        public void onClick(View v) {
            String pickedFile = openList.get(position);
                // Removes by value, so with duplicate names the first equal entry goes, which may
                // not be the tapped one; the list size is unchanged overall.
                openList.remove(openList.get(position));
                openList.add(0, pickedFile);
                Intent intent = new Intent();
                intent.putStringArrayListExtra("recent", openList);
                context.setResult(15, intent);
                context.finish();
                context.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

        }

        OpenItemListener(int position) {
            this.position = position;
        }
    }

    class RemoveItemListener implements View.OnClickListener {
        private final int position;
        @Override
        public void onClick(View view) {
            // Refuses to remove the last entry, so at least one file always stays in the list.
            if (openList.size() == 1) {
                Toast.makeText(context, "You cannot remove all the files.", Toast.LENGTH_LONG).show();
            } else {
                // Only index 0 goes through the dialog; any other index is removed straight away.
                if (position == 0) {
                    dlg(position);
                } else {
                    new save(position).execute();
                }
            }

        }

        RemoveItemListener(int position) {
            this.position = position;
        }
    }

    class ConfirmRemoveListener implements DialogInterface.OnClickListener {
        private final int position;
        @Override
        public void onClick(DialogInterface dialog, int id) {
            alertDialog.dismiss();
            new save(position).execute();
        }

        ConfirmRemoveListener(int position) {
            this.position = position;
        }
    }

    class CancelRemoveListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            alertDialog.dismiss();
        }
    }

    /**
     * Removes one entry and rewrites the list file in the background, then updates the rows and
     * the activity result on the UI thread.
     */
    private class save extends AsyncTask<Void, Void, Void> {
        ProgressDialog progress;
        int position;
        save(int position) {
            progress = new ProgressDialog(context);
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Removing...");
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Mutates the adapter's list off the UI thread; until onPostExecute notifies, the
            // RecyclerView still holds the old count.
            openList.remove(openList.get(position));
            StringBuilder auditList = new StringBuilder();
            for (String j : openList) {
                // Entries are stored one per line; trim drops the final newline, so a list of
                // "a","b" is written as "a\nb".
                auditList.append(j + "\n");
            }
            object main = new object();
            File internal = new File(context.getFilesDir(), Const.internal);
            main.WriteFile(internal, auditList.toString().trim());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            notifyItemRemoved(position);
            // Rebinds the following rows so their listeners capture the shifted positions.
            notifyItemRangeChanged(position, getItemCount());
            Intent intent = new Intent();
            intent.putStringArrayListExtra("recent", openList);
            // Sets the result without finishing, so the activity stays open and the result is
            // delivered when it closes.
            context.setResult(15, intent);
            Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
        }

    }
}
