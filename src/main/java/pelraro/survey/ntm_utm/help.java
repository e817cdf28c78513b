package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/**
 * Help for the converter that asked: extra "Help" is "U" (Nigeria), "C" (saved set) or "W" (world).
 */
public class help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        File theme = new File(getFilesDir(), "Theme.txt");
        boolean dark = !theme.exists() || new object(this).ReadFile(theme).equals("dark");
        setTheme(dark ? R.style.AppTheme : R.style.AppTheme1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        String which = getIntent().getStringExtra("Help");
        int text = "C".equals(which) ? R.string.help_custom : "W".equals(which) ? R.string.help_world : R.string.help_nigeria;
        ((TextView) findViewById(R.id.help_text)).setText(text);
    }
}
