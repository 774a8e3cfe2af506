package im.fir.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the fir.im crash-report SDK (not served by any registry): init only notes that crash
 * reporting would start; nothing is sent anywhere.
 */
public class FIR {
    public static void init(Context context) {
        Log.i("FIR", "crash reporting stand-in for " + context.getPackageName());
    }
}
