/*
 * Maps one of four selector constants from StringNamesUtil to the value of a fixed key in the
 * PortConfig.properties asset, reloading the asset on every call.
 */
package ui.util;

import api.ContextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 动态获取apk相关的服务器端port
 */
public class GetUrlsConfigUtils {

    public static String getApkPorts(String portType){
        Properties properties = new Properties();
        try {
            InputStream inputStream = ContextUtil.getInstance().getAssets().open(StringNamesUtil.PORT_CONFIG_PROPERTIES);
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // If the asset cannot be opened or read, the Properties stay empty and every selector
            // yields null.
            e.printStackTrace();
        }
        String returnStr = null;
        // A selector outside the four cases returns null, and a null portType throws
        // NullPointerException at the switch.
        switch (portType){
            case StringNamesUtil.COMMON_URL_SERVER://服务器基本url
                returnStr = properties.getProperty("REGIST_SERVER_URL_FRONT");
                break;
            case StringNamesUtil.PURCHASE_APK_PORT://购买跳转的端口
                returnStr = properties.getProperty("FINISH_EXECUTE_URL_END");
                break;
            case StringNamesUtil.COMBINE_PIC_FIRST_PART://组装服务器合成图片访问端
                returnStr = properties.getProperty("CONBINE_SCRIPT_PIC_LOC_FONT");
                break;
            case StringNamesUtil.AES_PASS_STR://对密码进行AES加密的秘钥
                returnStr = properties.getProperty("AES_PASS");
                break;
        }
        return returnStr;
    }
}
