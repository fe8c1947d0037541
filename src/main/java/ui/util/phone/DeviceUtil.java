/*
 * Reads device identifiers, falling back from IMEI to ANDROID_ID, and turns each failure into an
 * empty string.
 */
package ui.util.phone;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 读取设备标识：从不返回null，设备给不出时返回""（请求参数里的null会让整个请求被拒）
 */
public class DeviceUtil {

    /**
     * 设备号：IMEI，读不到（无权限或系统不给）时用ANDROID_ID
     */
    public static String getIMEICode(Context context) {
        String deviceNo = null;
        try {
            // getDeviceId needs phone-state permission; a SecurityException or any other error is
            // logged, and the ANDROID_ID fallback is tried.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceNo = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            Log.d("cq", "读取IMEI失败: " + e.getMessage());
        }
        if (deviceNo == null || deviceNo.equals("")) {
            try {
                deviceNo = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                Log.d("cq", "读取ANDROID_ID失败: " + e.getMessage());
            }
        }
        return deviceNo == null ? "" : deviceNo;
    }

    /**
     * WIFI的MAC地址
     */
    public static String getMacDir(Context context) {
        String mac = null;
        try {
            // The Wi-Fi service is taken from the application context; a missing manager or
            // connection info leaves mac null, which becomes "".
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            Log.d("cq", "读取MAC失败: " + e.getMessage());
        }
        return mac == null ? "" : mac;
    }
}
