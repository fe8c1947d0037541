/*
 * Checks whether downloaded scripts have newer versions on the server. checkIfExistLattestVersion
 * loads the id, name and version of each stored script into mRecordItemList and posts them as one
 * string to the update servlet. The listener decodes the base64 JSON reply and on success shows
 * the badge on MainActivity and marks matching records with the server's version. The list is
 * shared state between request and callback: the reply updates the items of whichever list is
 * current when it arrives.
 */
package ui.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import api.ContextUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.activity.MainActivity;
import ui.bean.FeedBackRes;
import ui.bean.RecordItem;
import ui.db.utils.ScriptDetailDBUtil;

public class UpdateScriptCheckUtil {
    /**
     * Result codes of the update servlet; they serve as case labels, which Java requires to be
     * constant expressions.
     */
    private final String SYSTEM_ERR = "002";//出现系统异常
    private final String PARAM_NULL = "001" ;//传入参数为空
    private final String SUCCESS = "000";//获取正确值

    private Context mContext = ContextUtil.getInstance();
    /**
     * Null until the first check; each check replaces it, and the reply changes its items in
     * place.
     */
    public ArrayList<RecordItem> mRecordItemList;//本地已下载的所有脚本


    /**
     * 更新Badge视图
     */
    private void initBadgeViews(){
        // The badge view lives in a static field of MainActivity; when it is not set, the badge
        // step is skipped and records are still marked.
        if (MainActivity.mNewScriptVersionBadgeView != null) {
            MainActivity.mNewScriptVersionBadgeView.setPadding(DensityUtils.dip2px(MainActivity.mActivityThis,1), DensityUtils.dip2px(MainActivity.mActivityThis,1), DensityUtils.dip2px(MainActivity.mActivityThis,1), DensityUtils.dip2px(MainActivity.mActivityThis,1));
            MainActivity.mNewScriptVersionBadgeView.setBackground(8, Color.RED);
            MainActivity.mNewScriptVersionBadgeView.getOffsetForPosition(2, 2);
            MainActivity.mNewScriptVersionBadgeView.setText("-H-");
            MainActivity.mNewScriptVersionBadgeView.setTextColor(Color.RED);
            MainActivity.mNewScriptVersionBadgeView.setTextSize(3);
            MainActivity.mNewScriptVersionBadgeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取本地存储的所有已下载的脚本信息
     * @return
     */
    private ArrayList<RecordItem> recycleDataBase(){
        ArrayList<RecordItem> tempRecordListData = new ArrayList<>();
        Cursor cursor = ScriptDetailDBUtil.queryALLScripts(mContext);
        // moveToFirst returns false on an empty result, which leaves the list empty; the cursor is
        // closed on both paths.
        if ((cursor!=null)&&(cursor.moveToFirst())){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                String scriptName = cursor.getString(cursor.getColumnIndex(StringNamesUtil.T_SCRIPT_NAME));
                String scriptId = cursor.getString(cursor.getColumnIndex(StringNamesUtil.T_SCRIPT_ID));
                String versionName = cursor.getString(cursor.getColumnIndex(StringNamesUtil.T_SCRIPT_VERSION));
                // Only id, name and version are read; the other two constructor arguments are left
                // null.
                RecordItem recordItem = new RecordItem(scriptId,null,scriptName,null);
                recordItem.mVersionName = versionName;
                tempRecordListData.add(recordItem);
                cursor.moveToNext();
            }
        }
        if (cursor != null){
            cursor.close();
        }
        return tempRecordListData;
    }

    /**
     * 检查是否存在最新的版本
     */
    public void checkIfExistLattestVersion(){
        mRecordItemList = recycleDataBase();//获取本地数据库已下载脚本
        // No request is sent when nothing has been downloaded.
        if (mRecordItemList.size()>0){
            StringBuffer id_version_strBuf = new StringBuffer();
            OnScriptUpdateHttpServlet onScriptUpdateHttpServlet = new OnScriptUpdateHttpServlet();
            for (RecordItem recordItem : mRecordItemList){//id_version;id_version;......
                String scriptId = recordItem.getId();
                String version = recordItem.mVersionName;
                // Each record adds its id, an underscore, its version and a semicolon: ids 7 and 9
                // with versions 1.0 and 2.1 give 7_1.0;9_2.1; and the final semicolon is kept.
                id_version_strBuf.append(scriptId+"_"+version+";");
            }
            String id_version_values = id_version_strBuf.toString();
            //向服务器发送信息
            SimpleRetrofitLogin simpleRetrofitLogin = new SimpleRetrofitLogin();
            simpleRetrofitLogin.sendScriptUpdateMsg(onScriptUpdateHttpServlet,StringNamesUtil.REGIST_SERVER_URL_FRONT,
                    StringNamesUtil.SCRIPT_UPDATE_SERVLET,id_version_values);
        }
    }

    private class OnScriptUpdateHttpServlet implements OnHttpResultListener {

        @Override
        public void onHttpResult(Object result) {
            // The result is cast to String, so the listener expects the raw reply text.
            String resultString = (String)result;
            if ((resultString!=null)&&(!resultString.equals(""))){
                String decodedStr = Base64Util.base64DecodeString(resultString,"utf-8");
                Gson gson = new Gson();
                FeedBackRes feedBackRes = gson.fromJson(decodedStr,FeedBackRes.class);
                String code = null;
                if (feedBackRes != null){
                    code = feedBackRes.code;
                }
                // A reply that parses to nothing, or that has no code, is ignored.
                if (code == null){
                    return;
                }

                // Codes other than the three listed are ignored without logging.
                switch (code){
                    case SUCCESS://成功，返回相关versionName,des格式为 id,version.name;id,version.name;...
                        if ((feedBackRes.des != null)&&(!feedBackRes.des.equals(""))){
                            // The reply separates entries with semicolons and id from version with
                            // a comma, unlike the underscore used in the request. split on a
                            // non-empty string returns at least one element, so the badge is shown
                            // whenever des is non-empty, before any id is matched.
                            String[] id_VersionArrs = feedBackRes.des.split(";");//id,version1.0.1;id,version1.0.1;......
                            if ((id_VersionArrs!=null)&&(id_VersionArrs.length>0)){
                                initBadgeViews();//初始化BadgeViews
                                for (RecordItem recordItem : mRecordItemList){
                                    for (String s : id_VersionArrs){
                                        // Example: des 7,1.1;9,2.0 marks a local record with id 7
                                        // as new and sets its version to 1.1; entries without a
                                        // comma are skipped, and local records absent from the
                                        // reply keep their flags.
                                        String[] idVerArr = s.split(",");
                                        if ((idVerArr!=null)&&(idVerArr.length>1)){
                                            if (idVerArr[0].equals(recordItem.getId())){//id与本地相同
                                                recordItem.mIsNewVersion = true;
                                                recordItem.mVersionName = idVerArr[1];
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case SYSTEM_ERR://系统异常
                        Log.d(StringNamesUtil.TAG, SYSTEM_ERR);
                        break;
                    case PARAM_NULL://说明传入参数为空,传入失败
                        Log.d(StringNamesUtil.TAG, PARAM_NULL);
                        break;
                }

            }
        }
    }
}
