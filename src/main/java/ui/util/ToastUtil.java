/*
 * Shows a short toast from any thread.
 */
package ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具：不在主线程调用时转到主线程显示
 */
public class ToastUtil {

    public static void showToast(final Context context, final String text) {
        // Toast needs a thread with a Looper, so calls from other threads are posted to the main
        // looper and shown there later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
