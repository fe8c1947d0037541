/*
 * Stores boolean flags in the private "ais_config" preferences file.
 */
package ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取工具，所有键值都存放在同一个文件中。
 */
public class SpUtils {
    private static final String SP_NAME = "ais_config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so an immediate
        // getBoolean already sees the new value.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }
}
