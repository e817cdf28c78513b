/*
 * Builds styled copies of a SpannableString, each call adding one color, style or size span over a
 * start-to-end range. Calls can be chained by passing one result into the next, and the stored
 * activity supplies the screen density that size() needs.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class spannable {
	Activity activity;	
	public spannable(Activity act){
		activity=act;
	}
/**
 * Returns a new copy carrying the span and leaves str untouched; start and end must lie within the
 * text with start not after end, or setSpan throws.
 */
public SpannableString color(SpannableString str,int color,int start,int end){
	SpannableString spann=new SpannableString(str);
	spann.setSpan(new ForegroundColorSpan(color),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	return spann;
}
public SpannableString style(SpannableString str,int style,int start,int end){
	SpannableString spann=new SpannableString(str);
	spann.setSpan(new StyleSpan(style),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	return spann;
}
public SpannableString size(SpannableString str,int size,int start,int end){
	float scale=activity.getResources().getDisplayMetrics().density;
	SpannableString spann=new SpannableString(str);
		
	// The size is treated as density-independent and converted to pixels with truncation: 16 at
	// density 1.5 gives 24, and 15 at density 1.33 gives 19.95, which becomes 19.
	spann.setSpan(new AbsoluteSizeSpan((int)(scale*size)),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	return spann;
}

}
