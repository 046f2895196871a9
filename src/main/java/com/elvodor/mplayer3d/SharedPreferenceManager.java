/*
 * Wraps Android SharedPreferences to read and write app settings. The typed getPreferences and
 * savePreferences overloads, removePreferences and removeAllPreferences all work on one preference
 * file named by packageName. Each flag pair further down (first run, initial setting, cover type,
 * Wi-Fi download, Wi-Fi play, guide shown) keeps its single value in a separate file named after
 * its own key. Every write calls commit, so the value is on disk when the setter returns, and
 * every read supplies a default for an absent key.
 */
package com.elvodor.mplayer3d;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

	/**
	 * Name of the preference file used by the generic get, save and remove methods.
	 */
	private final String packageName = "com.elvodor.mplayer3d";
	public static final int MODE_MPLAYER = 10;
	public static final int MODE_MVIWER = 11;
	public static final int MODE_CHANNEL = 12;
	public Context mContext;

	public static final String PREF_INIT_SETTING = "PREF_INIT_SETTING";

	/**
	 * The stored key is "PREF_MODE", not the constant's name, so a lookup with the literal text
	 * "PREF_PLAYER_VIEW_MODE" would miss the value.
	 */
	public static final String PREF_PLAYER_VIEW_MODE = "PREF_MODE";
	public static final String PREF_PLAYER_IS_3D = "PREF_PLAYER_IS_3D";
	public static final String PREF_PLAYER_SHOW_EYE = "PREF_PLAYER_SHOW_EYE";
	public static final String PREF_TUNE_PARAMETER = "PREF_TUNE_PARAMETER";

	public static final String PREF_NO_SHOW_3DMOVIE_WARNING = "PREF_NO_SHOW_3DMOVIE_WARNING";
	public static final String PREF_NO_SHOW_3DMOVIE_USER_DIRECTORY = "PREF_NO_SHOW_3DMOVIE_USER_DIRECTORY";
	
	public static final String PREF_NO_SHOW_3DPICTURE_WARNING = "PREF_NO_SHOW_3DPICTURE_WARNING";
	public static final String PREF_NO_SHOW_3DPICTURE_USER_DIRECTORY = "PREF_NO_SHOW_3DPICTURE_USER_DIRECTORY";
	
	
	public static final String PREF_NO_SHOW_PLAYER_CONTROL_DESCRIPTION = "PREF_NO_SHOW_PLAYER_CONTROL_DESCRIPTION";
	public static final String PREF_NO_SHOW_IMAGEPLAYER_CONTROL_DESCRIPTION = "PREF_NO_SHOW_IMAGEPLAYER_CONTROL_DESCRIPTION";
	public static final String PREF_NO_SHOW_EXPLAYER_CONTROL_DESCRIPTION = "PREF_NO_SHOW_EXPLAYER_CONTROL_DESCRIPTION";
	
	public static final String PREF_PLAY_INTRO_NUMBER = "PREF_PLAY_INTRO_NUMBER";

	public static final String PREF_OFFSET_PLUS = "PREF_OFFSET_PLUS";
	public static final String PREF_3D_DEPTH = "PREF_3D_DEPTH";
	public static final String PREF_2D_DEPTH = "PREF_2D_DEPTH";
	public static final String PREF_ONLY_3D_VIDEO = "PREF_ONLY_3D_VIDEO";
	public static final String PREF_3D_DEPTH_PIC = "PREF_3D_DEPTH_PIC";

	public static final String PREF_SELECTED_FOLDER = "PREF_SELECTED_FOLDER";
	
	public static final String PREF_VIEW_TYPE = "PREF_VIEW_TYPE";
	public static final String PREF_VR_AUTO = "PREF_VR_AUTO";
	
	public static final String PREF_S3D_IMAGE_MODE = "PREF_S3D_IMAGE_MODE_ID=";
	

	/**
	 * The context is kept for the life of this object and used on every call to open a preference
	 * file, so it must not be null.
	 */
	public SharedPreferenceManager(Context context) {
		mContext = context;
	}

	// String일 경우
	public String getPreferences(String data_name, String defData) {

		// When the key holds a value of another type, such as an int saved through another
		// overload, getString throws ClassCastException. That exception is caught and defData is
		// returned, and the stored value is left in place.
		SharedPreferences pref = mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		String str;
		try {
			str = pref.getString(data_name, defData);
		} catch (Exception e) {
			str = defData;
		}

		return str;
	}

	public void savePreferences(String data_name, String data) {
		SharedPreferences pref = mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(data_name, data);

		// commit writes synchronously and returns whether it succeeded; that result is dropped
		// here.
		editor.commit();
	}

	// Integer일 경우
	public int getPreferences(String data_name, int defData) {

		// Uses the same fallback as the string getter: if the key holds the string "5", this
		// returns defData, not 5.
		SharedPreferences pref = mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		int i;
		try {
			i = pref.getInt(data_name, defData);
		} catch (Exception e) {
			i = defData;
		}

		return i;
	}

	public void savePreferences(String data_name, int data) {
		SharedPreferences pref = mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(data_name, data);

		editor.commit();
	}

	

	/**
	 * A key saved as a string or int reads back as defData here.
	 */
	public boolean getPreferences(String data_name, boolean defData) {
		SharedPreferences pref = mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		boolean rtBool;
		try {
			rtBool = pref.getBoolean(data_name, defData);
		} catch (Exception e) {
			rtBool = defData;
		}

		return rtBool;
	};

	public void savePreferences(String data_name, boolean bData) {
		SharedPreferences pref = mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(data_name, bData);

		editor.commit();
	};
	
	public void removePreferences(String name){
		SharedPreferences pref = mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.remove(name);
		
		editor.commit();
	}
	
	/**
	 * clear empties only the packageName file. Flags kept in their own files, such as PREF_IS_INIT
	 * and PREF_INIT_SETTING, survive it.
	 */
	public void removeAllPreferences(){
		SharedPreferences pref = mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.clear();
		
		editor.commit();
	}

	private static final String PREF_IS_INIT = "PREF_IS_INIT"; //이 값이 True값일 때만 최초이다.
	/**
	 * Once this writes false, isFirstRun returns false from then on; before that, the absent key
	 * reads as true.
	 */
	public void setFirstRun(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_IS_INIT,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_IS_INIT,false);
		editor.commit();

	}
	public boolean  isFirstRun(){

		SharedPreferences pref = mContext.getSharedPreferences(PREF_IS_INIT,Context.MODE_PRIVATE);
		return pref.getBoolean(PREF_IS_INIT,true);
	}

	/**
	 * This flag has the opposite default from the first-run flag: isInitSetting reads false until
	 * this stores true.
	 */
	public void setInitSetting(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_INIT_SETTING,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_INIT_SETTING,true);
		editor.commit();
	}


	/**
	 * The boxed result is never null, because getBoolean supplies false for a missing key.
	 */
	public Boolean   isInitSetting(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_INIT_SETTING,Context.MODE_PRIVATE);
		return pref.getBoolean(PREF_INIT_SETTING,false);
	}


	private final static String PREF_COVER_TYPE = "PREF_COVER_TYPE";
	public void setCorverType(String coverType){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_COVER_TYPE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_COVER_TYPE,coverType);
		editor.commit();

	}
	public String getCorverType(){

		SharedPreferences pref = mContext.getSharedPreferences(PREF_COVER_TYPE,Context.MODE_PRIVATE);
		// Returns the literal "fail" when no cover type has been saved, so that string stands for
		// nothing stored.
		return pref.getString(PREF_COVER_TYPE,"fail");
	}

	private static final String PREF_WIFI_DOWNLOAD = "PREF_WIFI_DOWNLOAD";

	/**
	 * Both Wi-Fi flags read false until a setter stores a value.
	 */
	public void setWifiDown(boolean enabled){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_WIFI_DOWNLOAD,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_WIFI_DOWNLOAD,enabled);
		editor.commit();

	}

	public Boolean   getWifiDown(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_WIFI_DOWNLOAD,Context.MODE_PRIVATE);
		return pref.getBoolean(PREF_WIFI_DOWNLOAD,false);
	}

	private static final String PREF_WIFI_PLAY = "PREF_WIFI_PLAY";

	public void setWifiPlay(boolean enabled){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_WIFI_PLAY,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_WIFI_PLAY,enabled);
		editor.commit();

	}

	public Boolean   getWifiPlay(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_WIFI_PLAY,Context.MODE_PRIVATE);
		return pref.getBoolean(PREF_WIFI_PLAY,false);
	}

	private static final String PREF_YOUTUBE_GUIDE = "PREF_YOUTUBE_GUIDE";

	/**
	 * Stores whatever is passed, so passing false clears the flag despite the method's name.
	 */
	public void setYoutubeGuideTrue(boolean shown){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_YOUTUBE_GUIDE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_YOUTUBE_GUIDE,shown);
		editor.commit();
	}
	public Boolean   checkYoutubeGuide(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_YOUTUBE_GUIDE,Context.MODE_PRIVATE);
		return pref.getBoolean(PREF_YOUTUBE_GUIDE,false);
	}

}
