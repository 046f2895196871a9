package com.elvodor.mplayer3d.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class MappingDatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 4;

	private MappingDatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	/**
	 * The byte argument is ignored, and the superclass gets no cursor factory.
	 */
	public MappingDatabaseHelper(Context context, String name, byte unused) {
		this(context, name, '\0');
	}

	private MappingDatabaseHelper(Context context, String name, char unused) {
		this(context, name);
	}
	
	// 資料庫建立時執行
	@Override
	public final void onCreate(SQLiteDatabase db) {
		
		String SQL_CREATE = "CREATE TABLE IF NOT EXISTS parameter3d" + "(";
		SQL_CREATE += "_id INTEGER PRIMARY KEY,";
		SQL_CREATE += "_3d INTEGER,";
		SQL_CREATE += "_lr INTEGER,";
		SQL_CREATE += "_vr INTEGER,";
		SQL_CREATE += "_sbstopbottom INTEGER";
		SQL_CREATE += " );";

        // Fresh installs get dx, dy and sub here, since onUpgrade never runs for them.
        String SQL_CREATE2 = "CREATE TABLE IF NOT EXISTS parameters" + "(";
        SQL_CREATE2 += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        SQL_CREATE2 += "theta decimal(10,4),";
        SQL_CREATE2 += "eye decimal(10,4),";

        SQL_CREATE2 += "offset decimal(10,4),";
        SQL_CREATE2 += "k decimal(10,4),";

        SQL_CREATE2 += "lp decimal(10,4),";
        SQL_CREATE2 += "gn decimal(10,4),";

        SQL_CREATE2 += "spsize decimal(10,4),";
        SQL_CREATE2 += "dx decimal(10,4),";
        SQL_CREATE2 += "dy decimal(10,4),";
        SQL_CREATE2 += "sub decimal(10,4)";
        SQL_CREATE2 += " );";

		db.execSQL(SQL_CREATE);

		db.execSQL(SQL_CREATE2);

	}

	// 資料庫更新時執行
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DatabaseHelper", "DatabaseHelper onUpgrade@@@@:::::" + String.valueOf(oldVersion));
		// Only old versions 1, 2 and 3 change anything. Version 1 gets the parameter3d table and
		// returns without running the column additions below.
		switch(oldVersion){
		case 1:
			String SQL_CREATE2 = "CREATE TABLE IF NOT EXISTS parameter3d" + "(";
			SQL_CREATE2 += "_id INTEGER PRIMARY KEY,";
			SQL_CREATE2 += "_3d INTEGER,";
			SQL_CREATE2 += "_lr INTEGER,";
			SQL_CREATE2 += "_vr INTEGER,";
			SQL_CREATE2 += "_sbstopbottom INTEGER";
			SQL_CREATE2 += " );";
			db.execSQL(SQL_CREATE2);
			return;
		case 2:
		case 3:
			try{
			db.beginTransaction();
			db.execSQL("ALTER TABLE parameters ADD COLUMN dx decimal(10,4) DEFAULT 0.0;");	
			db.execSQL("ALTER TABLE parameters ADD COLUMN dy decimal(10,4) DEFAULT 0.0;");	
			// Existing rows take these defaults: dx and dy 0.0, sub 2.
			db.execSQL("ALTER TABLE parameters ADD COLUMN sub decimal(10,4) DEFAULT 2;");	
			// Without this mark, endTransaction rolls back all three columns. Only
			// IllegalStateException is caught, so other errors still propagate.
			db.setTransactionSuccessful();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
			break;
		default:
			break;		
		}
	}
}
