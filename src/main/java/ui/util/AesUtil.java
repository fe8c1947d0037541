/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of the key
 * directly as the AES key.
 */
package ui.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密：AES/ECB/PKCS5Padding，秘钥为AES_PASS（16个字符）的UTF-8字节
 */
public class AesUtil {

    /**
     * @param content 密文字节的Base64字符串
     * @param key     秘钥
     * @return 明文（UTF-8）
     * @throws Exception 秘钥为空或长度不对、密文不对时
     */
    public static String aesDecrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes in UTF-8, otherwise init throws; ECB takes no IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
        return new String(plain, "utf-8");
    }
}
