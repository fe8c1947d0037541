/*
 * Opens the app's SQLite database, which holds one Script_Detail table of script records. It is
 * shared as a single lazily built instance per process.
 */
package ui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenhelper extends SQLiteOpenHelper {

	private static String DATEBASENAME = "Aisapp.db";
	/**
	 * Raising this makes existing installs run onUpgrade. At 2, databases created at version 1
	 * gain the version_name column.
	 */
	private static int DATEBASEVERSION = 2;
	private static Context mContext;
	private final String mCreateScriptDetailSql;
	private final String mAltTableAddScriptVersion;

	private DbOpenhelper(Context context) {
		super(context,DATEBASENAME,null,DATEBASEVERSION);
		mCreateScriptDetailSql = "create table Script_Detail(script_name varchar(30)," +
				"script_id varchar(20) primary key," +
				"script_date varchar(20)," +
				"script_icon_url varchar(50)," +
				"script_file_url varchar(50))" ;
		mAltTableAddScriptVersion = "alter table Script_Detail add column version_name varchar(5) default 1.0";
	}

	public static DbOpenhelper getDbOpenhelper(Context context){
		// The context is stored before the holder class is first touched. Only the context from
		// the first call builds the instance, and later calls reuse it.
		mContext = context;
		return DbOpenhelperHolder.dbOpenhelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(mCreateScriptDetailSql);
		// A fresh install runs the same column addition as the version-1 upgrade, so both paths
		// end with the same schema.
		db.execSQL(mAltTableAddScriptVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases fall through without break, so each step from oldVersion onward runs in order.
		// Version 2 has no step yet.
		switch (oldVersion){
			case 1 :
				db.execSQL(mAltTableAddScriptVersion);
			case 2 :
		}
	}

	private static class DbOpenhelperHolder {
		/**
		 * Built when the holder class first loads, which the JVM does once, thread-safely, on
		 * first use from getDbOpenhelper.
		 */
		private static final DbOpenhelper dbOpenhelper = new DbOpenhelper(mContext);
	}
}
