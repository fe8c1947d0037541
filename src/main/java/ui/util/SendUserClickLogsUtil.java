/*
 * Sends one user-action record to the logs servlet, pairing the given id and the base64-encoded
 * mark and markinfo with the current user id, the device's IMEI-based number and its MAC.
 */
package ui.util;

import api.ContextUtil;

import pcservice.login.SimpleRetrofitLogin;

import ui.fragment.MeFragment;
import ui.util.phone.DeviceUtil;

public class SendUserClickLogsUtil {

    public static void sendUserClickLogs(String id, String mark, String markinfo){
        // Null ids become empty strings so the request always carries both fields; the user id is
        // read from MeFragment's static field at call time.
        if (id == null){
            id = "";
        }
        String userId = MeFragment.mUserId;
        if (userId == null){
            userId = "";
        }
        final SimpleRetrofitLogin retrofitSendLogs = new SimpleRetrofitLogin();
        String deviceno = DeviceUtil.getIMEICode(ContextUtil.getInstance());//设备号,用IMEI
        String mac = DeviceUtil.getMacDir(ContextUtil.getInstance());
        //对mark和markinfo进行base64编码
        String thisMark = Base64Util.base64EncodeString(mark,"utf-8");
        String thisMarkInfo = Base64Util.base64EncodeString(markinfo, "utf-8");
        retrofitSendLogs.sendLogsToServlet(StringNamesUtil.REGIST_SERVER_URL_FRONT, StringNamesUtil.LOGS_SERVLET_END,
                userId, id, thisMark, thisMarkInfo, deviceno, mac);
    }
}
