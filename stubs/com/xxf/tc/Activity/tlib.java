// Stand-in for the TC script engine's com.xxf.tc.Activity.tlib (native engine, not served by any
// registry): unpacks a downloaded script package and checks its compiled script.
package com.xxf.tc.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class tlib {

    /**
     * 把zip脚本包archive解压到outDir，libPath（引擎库目录）此处不用。
     * 返回0成功，-1失败。
     */
    public static int unExtractTapProj(String libPath, String archive, String outDir) {
        File outRoot = new File(outDir);
        outRoot.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(archive))) {
            String rootPath = outRoot.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(outRoot, entry.getName());
                // 条目不能解压到outDir之外
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    return -1;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(target)) {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 读取解压出的intermediate.tis，能读到返回0，否则返回-1。outDir与flag此处不用。
     */
    public static int serializeTs(String tisPath, String outDir, int flag) {
        try (InputStream is = new FileInputStream(tisPath)) {
            byte[] buffer = new byte[4096];
            while (is.read(buffer) != -1) {
                // 只确认整个文件可读
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
