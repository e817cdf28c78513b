/*
 * Displays the bitmap another screen left in the static Const.bitmap, then clears that field at
 * once and again in onDestroy, so the static field does not keep the image after it has been
 * shown.
 */
package pelraro.survey.ntm_utm;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

public class imageViewer extends Activity {

	private TouchImageView img;
	private ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
        img = (TouchImageView) findViewById(R.id.img);
        progress = (ProgressBar) findViewById(R.id.prg);
        
        bindImage();
	}
	
	private void bindImage() {
        img.setImageBitmap(Const.bitmap);
        Const.bitmap = null;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Const.bitmap = null;
	}

}
