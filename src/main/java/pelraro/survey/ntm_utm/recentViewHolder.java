/*
 * Caches the path text and remove icon of one recent-file row, found by id once for each inflated
 * view.
 */
package pelraro.survey.ntm_utm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class recentViewHolder extends RecyclerView.ViewHolder
{
    public TextView tv;
    public ImageView remove;
	public recentViewHolder(View view)
	{
		super(view);
		tv=(TextView)view.findViewById(R.id.tv);
		remove=(ImageView)view.findViewById(R.id.remove);
	}

}
