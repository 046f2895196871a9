/*
 * Serves the parameters table of MappingParameters.db to content resolvers under an authority
 * built from the package name plus .contentprovider.ParametersContentProvider. A collection path
 * and a numbered single-row path are recognised by a UriMatcher that getType, query and update
 * each build lazily on first use. insert writes to the table whatever the URI, while query and
 * update narrow to one row when the URI carries an id. Successful inserts and every matched update
 * send a change notification.
 */
package com.elvodor.mplayer3d.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;

public class ParametersContentProvider extends ContentProvider{

    private MappingDatabaseHelper dbHelper;
    /**
     * Volatile so a matcher built on one thread is visible to others; if two calls build it at
     * once, both produce identical matchers, so whichever assignment lands last is equivalent.
     */
    public volatile UriMatcher mUriMatcher = null;
    public static final int PARAMETER_COLLECTION = 1;
    public static final int PARAMETER_SINGLE = 2;

    /**
     * Requested query columns are resolved through this map, and a null projection selects every
     * column listed here.
     */
    public static HashMap<String, String> userProjectionMap;
    static{
	userProjectionMap = new HashMap<String, String>();
	userProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
	userProjectionMap.put("theta", "theta");
	userProjectionMap.put("eye", "eye");
	userProjectionMap.put("offset", "offset");
	userProjectionMap.put("k", "k");
	userProjectionMap.put("lp", "lp");
	userProjectionMap.put("gn", "gn");
	userProjectionMap.put("spsize", "spsize");
	userProjectionMap.put("dx", "dx");
	userProjectionMap.put("dy", "dy");
	
	userProjectionMap.put("sub", "sub");
    }

    @Override
    public String getType(Uri uri) {
	if (mUriMatcher == null) {
	    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	    matcher.addURI(
		getContext().getPackageName()+".contentprovider.ParametersContentProvider",
		"/parameters", PARAMETER_COLLECTION);
	    matcher.addURI(
		getContext().getPackageName()+".contentprovider.ParametersContentProvider", 
		"/parameters/#", PARAMETER_SINGLE);
	    mUriMatcher = matcher;
	}

	// Collection URIs report a dir MIME type, single-row URIs an item type, and anything else
	// throws.
	switch (mUriMatcher.match(uri)) {
	case PARAMETER_COLLECTION:
	    return "vnd.android.cursor.dir/vnd.contentprovider.parameters";
	case PARAMETER_SINGLE:
	    return "vnd.android.cursor.item/vnd.contentprovider.parameters";
	default:
	    throw new IllegalArgumentException("Unknown URI" + uri);
	}
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	// SQLiteDatabase.insert returns -1 on failure, so only a positive id yields the new row's URI
	// and a change notification; otherwise SQLException is thrown.
	long rowId = db.insert("parameters", null, values);
	if(rowId > 0) {
	    Uri rowUri = ContentUris.withAppendedId(
		    Uri.parse("content://" +
			    getContext().getPackageName()+".contentprovider.ParametersContentProvider" +
			    "/"+ "parameters"), rowId);
	    getContext().getContentResolver().notifyChange(rowUri, null);
	    return rowUri;
	}
	throw new SQLException("Failed to insert row into" + uri);
    }

    @Override
    public boolean onCreate() {
	dbHelper = new MappingDatabaseHelper(getContext(), "MappingParameters.db", (byte) 0);
	return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	    String sortOrder) {
	SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
	// Strict mode makes the builder check that the caller's selection cannot break out of the
	// WHERE clause it builds.
	sqLiteQueryBuilder.setStrict(true);

	if (mUriMatcher == null) {
	    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	    matcher.addURI(
		getContext().getPackageName()+".contentprovider.ParametersContentProvider", 
		"/parameters", PARAMETER_COLLECTION);
	    matcher.addURI(
		getContext().getPackageName()+".contentprovider.ParametersContentProvider", 
		"/parameters/#", PARAMETER_SINGLE);
	    mUriMatcher = matcher;
	}
	
	Log.d("PARA", "URI "+uri);
	Log.d("PARA", "content://" + getContext().getPackageName() + ".contentprovider.ParametersContentProvider");

	switch (mUriMatcher.match(uri)) {
	case PARAMETER_COLLECTION:
	    Log.d("PARA", "1");
	    sqLiteQueryBuilder.setTables("parameters");
	    sqLiteQueryBuilder.setProjectionMap(userProjectionMap);
	    break;
	case PARAMETER_SINGLE:
	    Log.d("PARA", "2");
	    sqLiteQueryBuilder.setTables("parameters");
	    sqLiteQueryBuilder.setProjectionMap(userProjectionMap);
	    // Segment 1 of the path is the row id: for .../parameters/3 the segments are parameters
	    // and 3, giving _id=3, which is ANDed with any caller selection.
	    sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	    break;
	}

	SQLiteDatabase sqLiteDB = dbHelper.getWritableDatabase();
	
	Cursor cursor = sqLiteQueryBuilder.query(sqLiteDB, projection, 
		selection, selectionArgs, 
		null, null, sortOrder);
	
	// Registers the cursor on the queried URI so observers of it learn of later changes.
	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	
	return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	int count = 0;
	
	if (mUriMatcher == null) {
	    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	    matcher.addURI(
		getContext().getPackageName()+".contentprovider.ParametersContentProvider",
		"/parameters", PARAMETER_COLLECTION);
	    matcher.addURI(
		getContext().getPackageName()+".contentprovider.ParametersContentProvider",
		"/parameters/#", PARAMETER_SINGLE);
	    mUriMatcher = matcher;
	}
	
	// selection and selectionArgs apply to the collection URI only.
	switch (mUriMatcher.match(uri)) {
	case PARAMETER_COLLECTION:
	    count = db.update("parameters", values, selection, selectionArgs);
	    break;
	case PARAMETER_SINGLE:
	    count = db.update("parameters", values,
		    BaseColumns._ID + "=" + uri.getPathSegments().get(1), null);
	    break;
	default:
	    throw new IllegalArgumentException("Unknow URI : " + uri);
	}

        // Notifies the given URI after every matched update, even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
	return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	return 0;
    }
}
