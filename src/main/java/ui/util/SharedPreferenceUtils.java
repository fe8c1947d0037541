/*
 * Reads and writes single strings in a private preferences file named on each call.
 */
package ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具
 */
public class SharedPreferenceUtils {

    /**
     * 读取 fileName 文件中 key 对应的字符串，没有时返回 defValue
     */
    public static String getStringValue(Context context, String fileName, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * 保存字符串到 fileName 文件的 key；value 为 null 时删除这个 key
     */
    public static void savaString(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes to disk before returning, and removing the key on null makes a later read
        // return defValue.
        editor.commit();
    }
}
