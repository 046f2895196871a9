/*
 * Reads and writes two kinds of settings in the MappingParameters.db database. The ten mapping
 * parameters go through ParametersContentProvider's parameters URI as a single row. ShareParam
 * supplies defaults when nothing is stored and receives any values loaded. The per-file 3D mode
 * flags skip the provider and use raw SQL on the parameter3d table through the helper opened in
 * the constructor.
 */
package com.elvodor.mplayer3d.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.elvodor.mplayer3d.ShareParam;

public class DatabaseManager {
    
    private Context context;
    private MappingDatabaseHelper dbHelper;
    
    public DatabaseManager(Context context){
  	this.context = context;
  	
  	// Same file name and arguments as the provider's helper, so both reach the same tables.
  	dbHelper = new MappingDatabaseHelper(context, "MappingParameters.db", (byte) 0);
    }
    
    /**
     * Returns ten values in the order theta, eye, offset, k, lp, gn, spsize, dx, dy, sub, taken
     * from the first row only; with a null or empty cursor it returns ShareParam's initial
     * parameters instead.
     */
    public double[] getParametersFromDatabase(){
	
	String AUTHORIY = context.getPackageName() + ".contentprovider.ParametersContentProvider";
	Uri CONTENT_URI = Uri.parse("content://" + AUTHORIY + "/parameters");
	
	double[] params = new double[10];
	
	Cursor cursor = null;
	cursor = context.getContentResolver().query(
		CONTENT_URI, null, null, null, null);
	
	if (cursor != null && cursor.getCount()!= 0) {
	    
	    cursor.moveToNext();
	    params[0] = cursor.getDouble(cursor.getColumnIndexOrThrow("theta"));
	    params[1] = cursor.getDouble(cursor.getColumnIndexOrThrow("eye"));
	    params[2] = cursor.getDouble(cursor.getColumnIndexOrThrow("offset"));
	    params[3] = cursor.getDouble(cursor.getColumnIndexOrThrow("k"));
	    params[4] = cursor.getDouble(cursor.getColumnIndexOrThrow("lp"));
	    params[5] = cursor.getDouble(cursor.getColumnIndexOrThrow("gn"));
	    params[6] = cursor.getDouble(cursor.getColumnIndexOrThrow("spsize"));
	    params[7] = cursor.getDouble(cursor.getColumnIndexOrThrow("dx"));
	    params[8] = cursor.getDouble(cursor.getColumnIndexOrThrow("dy"));
	    params[9] = cursor.getDouble(cursor.getColumnIndexOrThrow("sub"));
	    
	    ShareParam.getinstance().getInitParams();
	    // Loaded values are also pushed into the shared ShareParam instance.
	    ShareParam.getinstance().setParams(params);
	}
	else
	    params = ShareParam.getinstance().getInitParams();
	// The cursor is closed on both the loaded and the default paths.
	if (cursor != null)
	    cursor.close();
	
	return params;
    }
    
    /**
     * Keeps a single row: it inserts when the query returns no cursor or no rows, and otherwise
     * updates the row with _ID 1, so the first save creates it and later saves overwrite it.
     */
    public void saveParametersToDatabase(String theta, String eye, String offset, String k,
	    String lp, String gn, String spsize, String dx, String dy, String sub){
	
	String AUTHORIY = context.getPackageName() + ".contentprovider.ParametersContentProvider";
	Uri CONTENT_URI = Uri.parse("content://" + AUTHORIY + "/parameters");
	
	Log.d("DatabaseManager", "AUTHORIY "+CONTENT_URI);
	
	Cursor cursor = null;
	cursor = context.getContentResolver().query(
		CONTENT_URI, null, null, null, null);
	ContentValues cv = new ContentValues();
	
	cv.put("theta", theta);
	cv.put("eye", eye);
	cv.put("offset", offset);
	cv.put("k", k);
	cv.put("lp", lp);
	cv.put("gn", gn);
	cv.put("spsize", spsize);
	cv.put("dx", dx);
	cv.put("dy", dy);
	cv.put("sub", sub);
	
	if (cursor != null) {
	    
	    if(cursor.getCount() == 0)
		context.getContentResolver().insert(CONTENT_URI, cv);
	    else {
		context.getContentResolver().update(CONTENT_URI, cv, "_ID=1", null);
	    }
	    cursor.close();
	}
	else
	    context.getContentResolver().insert(CONTENT_URI, cv);
    }
    
    /**
     * Upserts by fileId: a SELECT counts the existing row, then an INSERT or UPDATE writes all
     * four flags, with every value placed in the SQL text as an integer.
     */
    public void save3DModeParameters(int fileId, int con3D, int conLR, int conVR, int conSBSTopBottom){
	String AUTHORIY = context.getPackageName() + ".contentprovider.ParametersContentProvider";
	Uri CONTENT_URI3d = Uri.parse("content://" + AUTHORIY + "/parameter3d");
	
	SQLiteDatabase db= dbHelper.getReadableDatabase();
	Cursor cursor = null;

	String queryExistRow = "SELECT * FROM parameter3d WHERE _ID=" + fileId + ";";
	cursor = db.rawQuery(queryExistRow, null);

	int existRowCount = cursor.getCount();
	cursor.close();
	
	String query;
	if (existRowCount == 0) { // no exist row
	    
	    query = "INSERT INTO parameter3d (" +
			"_ID," +
			"_3D," +
			"_LR," +
			"_VR," +
			"_SBSTOPBOTTOM"+
		") VALUES(" +
		"" + fileId + "," +
		"" + con3D + "," +
		"" + conLR + "," +
		"" + conVR + "," +
		"" + conSBSTopBottom + 
		") ;";
	}
	else { // exist row
	    query = "UPDATE parameter3d SET " +
	    		"_3D=" + con3D + ", " +
	    		"_VR=" + conVR + "," +
	    		"_LR=" + conLR + ", " +
	    		"_SBSTOPBOTTOM="+conSBSTopBottom+
	    		" WHERE _ID=" + fileId + ";";
	}

	db.execSQL(query);
    }
    
    /**
     * Returns the flags as {3D, LR, VR, SBSTopBottom}; when fileId has no row the defaults are {1,
     * 0, 0, 0}.
     */
    public int [] get3DModeParametersFromDatabase(int fileId){
	String AUTHORIY = context.getPackageName() + ".contentprovider.ParametersContentProvider";
	Uri CONTENT_URI3d = Uri.parse("content://" + AUTHORIY + "/parameter3d");
	
	int [] modes = new int[4];
	
	SQLiteDatabase db= dbHelper.getReadableDatabase();
	Cursor cursor = null;
	
	String queryExistRow = "SELECT * FROM parameter3d WHERE _ID=" + fileId + ";";
	cursor = db.rawQuery(queryExistRow, null);
	
	if (cursor.getCount() != 0) {
	    cursor.moveToNext();
	    modes[0] = cursor.getInt(cursor.getColumnIndexOrThrow("_3d"));
	    modes[1] = cursor.getInt(cursor.getColumnIndexOrThrow("_lr"));
	    modes[2] = cursor.getInt(cursor.getColumnIndexOrThrow("_vr"));
	    modes[3] = cursor.getInt(cursor.getColumnIndexOrThrow("_sbstopbottom"));
	}
	else {
	    modes[0] = 1;
	    modes[1] = 0;
	    modes[2] = 0;
	    modes[3] = 0;
	}
	cursor.close();
	
	return modes;
    }
}
