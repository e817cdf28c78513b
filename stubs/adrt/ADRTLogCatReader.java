package adrt;

import android.content.Context;

/**
 * Stand-in for the debug hook of the IDE the app was written in (AIDE). That host is absent here,
 * so the hook does nothing.
 */
public class ADRTLogCatReader {
    public static void onContext(Context context, String packageName) {
    }
}
