// Stand-in for the TC script engine's api.tcapi (native engine, not served by any registry):
// only the member the app calls.
package api;

import android.os.Environment;

public class tcapi {

    /** 外部存储根目录 */
    public static String getsdcardpath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
