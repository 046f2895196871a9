/*
 * Creates and upgrades a SQLite database with two tables: parameter3d, holding integer flags keyed
 * by _id, and parameters, holding numeric tuning values. onCreate builds the current layout at
 * schema version 4. onUpgrade brings older files up to it by creating the missing table and adding
 * the dx, dy and sub columns.
 */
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
	 * The only public constructor; it forwards through the char overload to the private one, which
	 * opens the named database at version 4 with the default cursor factory.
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
		
		String SQL_CREATE_PARAMETER3D = "CREATE TABLE IF NOT EXISTS parameter3d" + "(";
		SQL_CREATE_PARAMETER3D += "_id INTEGER PRIMARY KEY,";
		SQL_CREATE_PARAMETER3D += "_3d INTEGER,";
		SQL_CREATE_PARAMETER3D += "_lr INTEGER,";
		SQL_CREATE_PARAMETER3D += "_vr INTEGER,";
		SQL_CREATE_PARAMETER3D += "_sbstopbottom INTEGER";
		SQL_CREATE_PARAMETER3D += " );";

        String SQL_CREATE_PARAMETERS = "CREATE TABLE IF NOT EXISTS parameters" + "(";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, whereas parameter3d's
        // plain INTEGER PRIMARY KEY may reuse them.
        SQL_CREATE_PARAMETERS += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        // SQLite gives decimal(10,4) NUMERIC affinity and does not enforce the precision or scale.
        SQL_CREATE_PARAMETERS += "theta decimal(10,4),";
        SQL_CREATE_PARAMETERS += "eye decimal(10,4),";

        SQL_CREATE_PARAMETERS += "offset decimal(10,4),";
        SQL_CREATE_PARAMETERS += "k decimal(10,4),";

        SQL_CREATE_PARAMETERS += "lp decimal(10,4),";
        SQL_CREATE_PARAMETERS += "gn decimal(10,4),";

        SQL_CREATE_PARAMETERS += "spsize decimal(10,4),";
        SQL_CREATE_PARAMETERS += "dx decimal(10,4),";
        SQL_CREATE_PARAMETERS += "dy decimal(10,4),";
        SQL_CREATE_PARAMETERS += "sub decimal(10,4)";
        SQL_CREATE_PARAMETERS += " );";

		db.execSQL(SQL_CREATE_PARAMETER3D);

		db.execSQL(SQL_CREATE_PARAMETERS);

	}

	// 資料庫更新時執行
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DatabaseHelper", "DatabaseHelper onUpgrade@@@@:::::" + String.valueOf(oldVersion));
		// Only old versions 1, 2 and 3 change anything. Version 1 gets the parameter3d table and
		// then, like versions 2 and 3, the column additions below.
		switch(oldVersion){
		case 1:
			String SQL_CREATE_PARAMETER3D = "CREATE TABLE IF NOT EXISTS parameter3d" + "(";
			SQL_CREATE_PARAMETER3D += "_id INTEGER PRIMARY KEY,";
			SQL_CREATE_PARAMETER3D += "_3d INTEGER,";
			SQL_CREATE_PARAMETER3D += "_lr INTEGER,";
			SQL_CREATE_PARAMETER3D += "_vr INTEGER,";
			SQL_CREATE_PARAMETER3D += "_sbstopbottom INTEGER";
			SQL_CREATE_PARAMETER3D += " );";
			db.execSQL(SQL_CREATE_PARAMETER3D);
		case 2:
		case 3:
			try{
			// The three ALTERs commit together: if one fails before setTransactionSuccessful,
			// endTransaction in finally rolls them all back. Only IllegalStateException is caught
			// here, and any other exception leaves the method after that rollback.
			db.beginTransaction();
			db.execSQL("ALTER TABLE parameters ADD COLUMN dx decimal(10,4) DEFAULT 0.0;");	
			db.execSQL("ALTER TABLE parameters ADD COLUMN dy decimal(10,4) DEFAULT 0.0;");	
			// Rows that already exist get dx and dy of 0.0 and sub of 2.
			db.execSQL("ALTER TABLE parameters ADD COLUMN sub decimal(10,4) DEFAULT 2;");	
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
