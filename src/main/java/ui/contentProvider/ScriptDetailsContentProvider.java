/*
 * Maps every provider operation onto the one table, whatever the URI, opening a writable database
 * through DbOpenhelper on each call. Query, update and delete pass their arguments straight to
 * SQLiteDatabase.
 */
package ui.contentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ui.db.DbOpenhelper;

/**
 * 脚本详情表Script_Detail的内容提供者，ScriptDetailDBUtil通过
 * content://ui.contentProvider.ScriptDetailsContentProvider/Script_Detail 增删改查。
 * selection与selectionArgs原样交给数据库，值都以参数绑定。
 */
public class ScriptDetailsContentProvider extends ContentProvider {
    private static final String TABLE_NAME = "Script_Detail";

    @Override
    public boolean onCreate() {
        // The database is opened lazily on the first operation, not here.
        return true;
    }

    private SQLiteDatabase getDb() {
        return DbOpenhelper.getDbOpenhelper(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored; the projection, selection and sort order are applied to the fixed
        // table.
        return getDb().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * 同一script_id再次插入（重新下载）时替换原来的行，下载之后该行一定存在。
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = getDb().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, which becomes a null URI; otherwise the row
        // id is appended to the given URI.
        return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDb().delete(TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDb().update(TABLE_NAME, values, selection, selectionArgs);
    }
}
