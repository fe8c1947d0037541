/*
 * Converts text to and from Base64 through a named charset; encoding yields one line, and decoding
 * reports failure as null instead of throwing.
 */
package ui.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码：字符串按charset取字节后编码，解码后的字节按charset转成字符串
 */
public class Base64Util {

    /**
     * 编码（不换行）；null按空串处理
     */
    public static String base64EncodeString(String str, String charset) {
        if (str == null) {
            str = "";
        }
        try {
            // A null input becomes "", whose encoding is also "".
            return Base64.encodeToString(str.getBytes(charset), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            Log.e("cq", e.getMessage());
            return "";
        }
    }

    /**
     * 解码（接受换行）；null或不是Base64时返回null
     */
    public static String base64DecodeString(String str, String charset) {
        if (str == null) {
            return null;
        }
        try {
            // Callers passing the result to Gson get null back from it as well, since Gson maps
            // null text to null.
            return new String(Base64.decode(str, Base64.DEFAULT), charset);
        } catch (IllegalArgumentException e) {
            Log.e("cq", "不是Base64: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e("cq", e.getMessage());
        }
        return null;
    }
}
