/*
 * Static helpers that insert, query, update and delete Script_Detail rows. Some go through the
 * ContentResolver at the provider URI held here. Others open the database directly through the
 * shared DbOpenhelper and run SQL on it. Each Cursor returned belongs to the caller, who must
 * close it.
 */
package ui.db.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ui.db.DbOpenhelper;

public class ScriptDetailDBUtil {

    /**
     * The authority and path must match the registered content provider. Every resolver call below
     * targets this table URI.
     */
    private static final Uri uri =Uri.parse("content://ui.contentProvider.ScriptDetailsContentProvider/Script_Detail");


    public static void insertScript(String scriptId ,String scriptName,String scriptDate,String scriptIconUrl,String scriptFileUrl,
                                    String versionName,Context context){
        ContentValues contentValues= new ContentValues();
        contentValues.put("script_name",scriptName);
        contentValues.put("script_id",scriptId);
        contentValues.put("script_date",scriptDate);
        contentValues.put("script_icon_url",scriptIconUrl);
        contentValues.put("script_file_url",scriptFileUrl);
        // versionName is trimmed, so a null value throws here before any insert happens.
        contentValues.put("version_name",versionName.trim());
        context.getContentResolver().insert(uri,contentValues);
    }

    public static Cursor queryScriptByName(Context context, String name) {
        String[] projection = new String[]{"script_name",
                "script_id",
                "script_date",
                "script_icon_url",
                "script_file_url"};
        // Matches script_name exactly through a bound argument. The projection leaves out
        // version_name, so the cursor has no such column.
        String selection = "script_name" + " = ?";
        String[] selectionArgs = new String[]{name};
        return context.getContentResolver().query(uri,projection,selection,selectionArgs,null);
    }

    public static Cursor queryScriptById(Context context, String scriptid) {
        SQLiteDatabase sqLiteDatabase = DbOpenhelper.getDbOpenhelper(context).getReadableDatabase();
        // Bypasses the provider and returns every column, including version_name. The id is bound
        // as an argument rather than concatenated into the SQL.
        return sqLiteDatabase.rawQuery("select * from "+ "Script_Detail" + " where "+"script_id"+ " = ?",new String[]{scriptid});
    }

    public static Cursor queryAll(Context context) {
        String[] projection = new String[]{"script_name",
                "script_id",
                "script_date",
                "script_icon_url",
                "script_file_url",
                "version_name"};
        return context.getContentResolver().query(uri,projection,null,null,null);
    }

    public static Cursor queryScript(Context context,int packageSize ,int packageNum) {
        return null;
    }

    public static Cursor queryALLScripts(Context context) {
        SQLiteDatabase sqLiteDatabase = DbOpenhelper.getDbOpenhelper(context).getReadableDatabase();
        // Reads the whole table straight from the database with every column and no ordering.
        return sqLiteDatabase.rawQuery("select * from " + "Script_Detail",null);
    }

    public static void updateScript(String scriptId,String scriptName,String scriptDate,String scriptIconUrl,String scriptFileUrl,
                                    String versionName,Context context){
        ContentValues contentValues= new ContentValues();
        contentValues.put("script_name",scriptName);
        contentValues.put("script_id",scriptId);
        contentValues.put("script_date",scriptDate);
        contentValues.put("script_icon_url",scriptIconUrl);
        contentValues.put("script_file_url",scriptFileUrl);
        // Rewrites the five descriptive columns of the row whose script_id matches and leaves
        // version_name as it was. upDateVersion is the call that changes that column.
        context.getContentResolver().update(uri,contentValues,"script_id" +" =?",new String[]{scriptId});
    }

    public static void upDateVersion(String scriptId,String versionName,Context context) {
        SQLiteDatabase sqLiteDatabase = DbOpenhelper.getDbOpenhelper(context).getWritableDatabase();
        // Writes directly through a writable database. An id with no matching row updates nothing
        // and raises no error.
        sqLiteDatabase.execSQL("UPDATE Script_Detail SET " + "version_name" + " = ? where " + "script_id" + " = ?",new String[]{versionName,scriptId});
    }

    public static void deleteScript(Context context, String scriptId) {
        // Deletes by the primary key through the provider, so at most one row matches.
        context.getContentResolver().delete(uri,"script_id"+" = ?",new String[]{scriptId});
    }
}
