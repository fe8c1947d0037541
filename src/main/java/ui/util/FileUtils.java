/*
 * Manages the on-device store of downloaded scripts, where each script has its own folder under
 * the DOWNLOAD_FILE_SAVE_LOC_NAME directory. That folder holds the downloaded package, the files
 * extracted from it and a per-script XML config. saveConfig and getConfig write and read that
 * config under tcapi.getsdcardpath(), while openTheDownloadedScript and getLocalDownloadScriptList
 * start from the external storage directory. openTheDownloadedScript derives the package path from
 * the download URL and passes it to unExtractFile for extraction through tlib, then starts the
 * floating window and stores its on flag. The log helpers read a log file's non-empty lines and
 * sort log names by the number strDateToNum makes of each.
 */
package ui.util;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import api.ContextUtil;
import api.tcapi;

import com.ais.app.R;
import com.xxf.tc.Activity.tlib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * 删除文件夹下的所有文件
     * @param file
     */
    public static void deleteAllFilesOfDir(File file){
        // Depth-first: every child of a directory goes through the recursive call before the
        // directory itself, because File.delete does not remove a directory that still has
        // entries; the booleans returned by delete are not checked, and a path that does not exist
        // is a no-op.
        if (!file.exists()){//文件不存在
            return;
        }
        if (file.isFile()){//文件是文件
            file.delete();
            return;
        }else {//文件是文件夹
            File[] files = file.listFiles();
            for (int i =0;i<files.length;i++){
                deleteAllFilesOfDir(files[i]);
            }
            file.delete();
        }
    }

    public static void saveScriptDetailMsg(){
    }

    /**
     * Writes <sdcard>/AisDownloaded/<script_name>/<script_name>.xml, replacing any earlier
     * content. Nothing is written unless the script directory already exists.
     * @return true when the file was written; false when the directory is missing or writing failed
     */
    public static boolean saveConfig(String config_xml, String script_name){
        // The config path is the sdcard root, then the download folder name, then script_name, and
        // inside that folder script_name plus .xml; getConfig rebuilds the same path, so both must
        // keep building it alike.
        String PATH = tcapi.getsdcardpath() + File.separator + StringNamesUtil.DOWNLOAD_FILE_SAVE_LOC_NAME + File.separator + script_name;
        File file = new File(PATH);
        if (file.exists()){
            //在自己的文件夹下直接存放script_name.xml文件
            PATH = file + File.separator + script_name + ".xml";
            File config_File = new File(PATH);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(config_File);
                byte[] data = config_xml.getBytes();
                outputStream.write(data);
                outputStream.flush();
                return true;
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                if (outputStream != null){
                    try {
                        outputStream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when the script folder is missing or when opening or writing threw;
        // FileOutputStream truncates an existing file as soon as it opens it.
        return false;
    }

    /**
     * Reads the file that saveConfig writes and trims surrounding whitespace from the text. A
     * missing or unreadable file gives "".
     */
    public static String getConfig(String scriptName){
        // Starting from an empty array means a missing file or a read error decodes zero bytes, so
        // the method returns an empty string rather than null.
        byte[] temp = new byte[0];
        String _PATH = tcapi.getsdcardpath() + File.separator + StringNamesUtil.DOWNLOAD_FILE_SAVE_LOC_NAME + File.separator + scriptName + File.separator + scriptName + ".xml";
        try {
            InputStream inputStream = new FileInputStream(_PATH);
            // The buffer is sized with available(), which for a newly opened FileInputStream is
            // the count of bytes left in the file, and is filled by one read call.
            int length = inputStream.available();
            temp = new byte[length];
            inputStream.read(temp);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(temp).trim();
    }

    /**
     * 读取log日志文件
     */
    public static String readLog(String filePath){
        StringBuffer logStringBuffer = new StringBuffer();
        List<String> logNameList = new ArrayList<>();
        try {//第一步打开FileInputStream流
            FileInputStream fileInputStream = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String lineStrData ;
                while ((lineStrData = bufferedReader.readLine()) != null){
                    if (!lineStrData.equals("")){
                        logNameList.add(lineStrData);
                    }
                }
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(StringNamesUtil.TAG,"读取一行数据时出错");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(StringNamesUtil.TAG,"文件读取路径错误FileNotFoundException");
        }
        // Each kept line gets a trailing newline and empty lines were dropped above: a file
        // holding a, an empty line and b gives a and b on two lines with a newline at the end; a
        // missing or empty file gives an empty string.
        for (String logStr : logNameList){
            logStringBuffer.append(logStr).append("\n");
        }
        return logStringBuffer.toString();
    }


    /**
     * 解压相关文件,拷贝文件到新的文件夹下
     * @param activity
     * @param outTargetFileDir
     * @param targetFileDir
     * @return 返回值是标注是否该文件存在
     */
    public static boolean unExtractFile(Activity activity,String outTargetFileDir,String targetFileDir) {
        // The result only reports whether the package file exists: it is true even when extraction
        // is skipped or serializeTs fails, and false comes with the no-data toast.
        boolean fileExisted = false;
        File fileDir =  new File(outTargetFileDir);
        File targetFile = new File(targetFileDir);
        if (targetFile.exists()) {//该文件存在
            fileExisted = true;
            // Extraction runs when the output directory holds the archive alone, or when the
            // archive is not older than the extracted intermediate.tis (a new version downloaded).
            if (fileDir.listFiles().length < 2 || targetFile.lastModified() >= new File(outTargetFileDir, "intermediate.tis").lastModified()) {//如果目录下不存在解压后的文件或脚本包已更新
                // The time test also passes when intermediate.tis is absent, because
                // File.lastModified gives 0 for a missing file. The app's own data directory plus
                // /lib is handed to tlib as its library path.
                String libPath = activity.getApplicationInfo().dataDir + "/lib";
                // Extraction must run first because serializeTs then reads intermediate.tis from
                // the output folder; only a result of 0 shows the success toast, and any other
                // result is silent.
                tlib.unExtractTapProj(libPath, targetFileDir, outTargetFileDir);
                //返回0表示成功
                int serializeResult = tlib.serializeTs(outTargetFileDir + File.separator + "intermediate.tis", outTargetFileDir, 1);
                if (serializeResult == 0) {
                    ToastUtil.showToast(activity, activity.getString(R.string.local_fragment_rc_extract_success));
                }
            }
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.local_fragment_no_data));
        }
        return fileExisted;
    }

    /***
     * 打开已经下载好的文件脚本按钮
     * @param activity
     * @param scriptName
     * @param scriptUrl
     * @param scriptId
     */
    public static void openTheDownloadedScript(Activity activity, String scriptName, String scriptUrl, String scriptId){
        String mRootScriptFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+ StringNamesUtil.DOWNLOAD_FILE_SAVE_LOC_NAME;
        // Worked example: with scriptName demo and a URL whose last segment is pack.zip, the
        // suffix is .zip, so the package is expected at root/demo/demo.zip and is extracted into
        // root/demo.
        String[] fileDirStrs = scriptUrl.split("/");
        String netPackName = fileDirStrs[fileDirStrs.length-1];
        // The last URL segment must contain a dot: with none, lastIndexOf gives -1 and substring
        // throws StringIndexOutOfBoundsException, which is not caught here.
        String netPackEndName = netPackName.substring(netPackName.lastIndexOf("."));
        String targetScriptFileName = scriptName+netPackEndName;
        String outTargetFileDir = mRootScriptFileDir+File.separator+scriptName;
        String targetFileDir = mRootScriptFileDir+File.separator+scriptName+File.separator+targetScriptFileName;

        File file = new File(targetFileDir);
        if (!file.exists()){//该文件不存在
            ToastUtil.showToast(activity, activity.getString(R.string.local_fragment_no_data));
        }else {
            // The result of unExtractFile is ignored since existence was checked just above, so
            // the floating window starts whether or not extraction ran.
            FileUtils.unExtractFile(activity, outTargetFileDir, targetFileDir);//拷贝脚本文件
            AlertFloatWindow.startFloatWnd(activity, scriptName, targetScriptFileName, scriptId);//启动TC悬浮框
            SpUtils.putBoolean(ContextUtil.getInstance(), "float_win_toggle", true);//存储悬浮框开启状态
        }
    }


    public static void logsNameSort(String[] logNamesStrArrs){
        // Null or empty input returns at once; otherwise the array is sorted in place, ascending
        // by strDateToNum of each name, and every name is then logged in the new order.
        if (logNamesStrArrs==null||logNamesStrArrs.length<=0){
            return;
        }
        //快速排序
        quickSort(logNamesStrArrs,0, logNamesStrArrs.length-1);
        for (String logName : logNamesStrArrs){
            Log.d(StringNamesUtil.TAG, "logName: " + logName);//2017_10_11_16_00_46.log
        }
    }

    /***
     * 快速排序
     * @param logsNameArrs
     * @param low
     * @param hight
     */
    private static void quickSort(String[] logsNameArrs, int low, int hight){
        if (low<hight){//左标签小于右标签
            int min = getMiddle(logsNameArrs,low,hight);
            quickSort(logsNameArrs,low,min-1);
            quickSort(logsNameArrs,min+1,hight);
        }
    }

    /***
     * 数组元素交换位置
     * @param logsNameArrs
     * @param low
     * @param hight
     * @return
     */
    private static int getMiddle(String[] logsNameArrs, int low, int hight){
        // Partitions by filling a hole: the first element is the pivot, copied out, which leaves a
        // hole at low. A value not greater than the pivot, found from the right, fills the low
        // hole; then a value not smaller, found from the left, fills the hight hole, until the
        // indexes meet. Example with keys 3, 1, 4: 4 stays, 1 fills index 0, the indexes meet at 1
        // and 3 lands there, giving 1, 3, 4 and pivot index 1.
        String temp = logsNameArrs[low];//基准元素
        while (low<hight) {//左标签小于右标签
            while (low<hight&&strDateToNum(logsNameArrs[hight])>strDateToNum(temp)){
                hight--;
            }
            if (low<hight){//右边的标签对应的元素比基准元素小
                logsNameArrs[low] = logsNameArrs[hight];
                low++;
            }
            while (low<hight&&strDateToNum(logsNameArrs[low])<strDateToNum(temp)){
                low++;
            }
            if (low<hight){//左边的标签对应的元素比基准元素大
                logsNameArrs[hight] = logsNameArrs[low];
                hight--;
            }
        }
        logsNameArrs[low] = temp;//将基准元素赋值在中间变量对应位置上
        return low;
    }

    /***
     * 去掉字符串的“_”和后缀".log"获取要比较日期的数字类型
     * @param strData
     * @return
     */
    public static long strDateToNum(String strData){
        long dataNum = 0;//日志名称中的日期数字化
        String strType = null;//日志名称点号前面的str部分
        //2017_10_11_16_00_46.log--->20171011160046
        try {
            strType = strData.substring(0,strData.indexOf("."));//2017_10_11_16_00_46
        } catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only text before the first dot is used. A name with no dot makes substring(0, -1) throw,
        // and a null name throws NullPointerException; the general catch takes both, strType stays
        // null and the result is 0.
        if ((strType==null)||(strType.equals(""))){//没有后缀名称时返回0
            dataNum = 0;
        }else {
            // Example: 12_34.log gives the prefix 12_34, the parts 12 and 34, the joined text 1234
            // and the value 1234; a prefix that is not all digits, or too long for a long, fails
            // parseLong and leaves 0.
            String[] strDatesArrs = strType.split("_");//2017  10  11  16  00  46
            StringBuffer strDatesBuf = new StringBuffer();
            for (String dataStr : strDatesArrs){//组装字符串
                strDatesBuf.append(dataStr);
            }
            String strNum = strDatesBuf.toString();//20171011160046
            try {
                dataNum = Long.parseLong(strNum);//先转换为类型为Long,缓存精度较大
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return dataNum;
    }

    public static File[] getLocalDownloadScriptList(){
        String mRootScriptFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                StringNamesUtil.DOWNLOAD_FILE_SAVE_LOC_NAME;
        File mRootScriptFile = new File(mRootScriptFileDir);
        File[] mRootScriptFileArrs = null;
        // On the first call the folder is created and null is returned; later calls return its
        // entries, an empty array when nothing was downloaded, so callers must handle both null
        // and empty.
        if (!mRootScriptFile.exists()) {//创建主目录
            mRootScriptFile.mkdirs();
        } else {//目录已经创建,查看是否已经下载过脚本
            mRootScriptFileArrs = mRootScriptFile.listFiles();
        }
        return mRootScriptFileArrs;
    }
}
