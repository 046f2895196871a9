/*
 * Holds process-wide 3D display calibration and player state in one lazily created instance.
 * getInitParams asks ModelNum for the device code, fills the calibration fields from a per-device
 * table and packs them into a ten-slot params array. getParams repacks the current fields, and
 * setParams loads the first seven slots back. Screen size, subtitle settings, position values and
 * an id list are plain stored fields with getters and setters, shared by every caller of
 * getinstance; mTheta, mWidth and mHeight are static, so they can also be reached without the
 * instance.
 */
package com.elvodor.mplayer3d;

import android.content.Context;

import java.util.ArrayList;

public class ShareParam {
	private Context context;
	public int[] XYZ = new int[3];
	public boolean progFixZ = false ;
	public  int fixZ  = 0;
	public   long mCount = 0;
	public int mZ =0;
	public float syncTime;
	/**
	 * Slot order used by getInitParams and getParams: 0 theta, 1 eye, 2 offset, 3 K, 4 Lp, 5 Gn, 6
	 * spsize, 7 DX, 8 DY, 9 sub.
	 */
	public double[] params = new double[10];
	private ArrayList<Integer> allIds = new ArrayList<Integer>();
	private static ShareParam instance;
	public double Dis;
	/**
	 * mTheta is static, unlike its neighbours, and setTheta writes it through the class.
	 */
	public static double mTheta;
	public double mEye =0 ;
	public double mOffset =0 ;
	public double mK =0;
	public double mLp =0 ;
	public double mGn =0 ;
	public double mSpsize =0;
	public double mDX = 0;
	public double mDY = 0;
	public int mSub = 0;
	/**
	 * mAset and mOset are set per device along with the other values but are not packed into
	 * params; read them with getAset and getOset.
	 */
	public double mAset = 0;
	public double mOset = 0;
	public static int mWidth;
	public static int mHeight;


	public String externalSubTitlePath = null;
	public boolean subtitle_hide = false;


	/**
	 * synchronized makes the null check and the creation one atomic step, so concurrent first
	 * calls still produce a single instance.
	 */
	public static synchronized ShareParam getinstance() {
		if (instance== null) {
			instance = new ShareParam();
		}
		return instance;
	}
	public boolean isSubtitle_hide() {
		return subtitle_hide;
	}
	/**
	 * The parameters shadow the static fields, which is why the assignment is class-qualified;
	 * without the qualifier each parameter would only be assigned to itself.
	 */
	public  void setScreenSize(int mWidth, int mHeight) {
		ShareParam.mWidth = mWidth;
		ShareParam.mHeight = mHeight;
	}

	/**
	 * Each call detects the model again and overwrites every calibration field. This discards
	 * values set earlier through setParams, setTheta, setOffset or setSpSize.
	 */
	public double[] getInitParams() {
		//default Params
		int model = new ModelNum().getModel();
		switch (model){
			case ModelNum.DEVICE_TAB_S_10:
				mTheta = 57.269;
				mK = 845.866;
				mLp = 0.28011;
				mGn = 0.81;
				mSpsize = 0.037597;
				mDX = 78.4;
				mDY = -21.7;
				mSub = 2;
				mAset = 0.983;
				mOset = 0.999;
				break;
			case ModelNum.DEVICE_S8:
				mTheta= 68.0;
				mK= 1019.27;
				mLp=0.205418;
				mGn=0.6164;
				mSpsize= 0.022245;
				mDX=  -68.9;
				mDY=  -13.0;
				mSub = 2;
				mAset = 0.970;
				mOset = 0.999993;
				break;
			case ModelNum.DEVICE_S8_PLUS:
				mTheta = 66.9;
				mK = 985;
				mLp = 0.205418;
				mGn = 0.6721;
				mSpsize = 0.023991;
				mDX = -74.3;
				mDY = -13.9;
				mSub = 2;
				mAset = 0.974;
				mOset = 0.999993;
				break;
			case ModelNum.DEVICE_S9:
				mTheta=58.779;
				mK=950;
				mLp=0.205418;
				mGn=0.65;
				mSpsize=0.022240;
				mDX=-68.4;
				mDY=-12.8;
				mSub = 2;
				mAset = 0.970;
				mOset = 0.999993;
				break;
			case ModelNum.DEVICE_S9_PLUS:
				mTheta=57.5;
				mK=950;
				mLp=0.205418;
				mGn=0.66;
				mSpsize = 0.023992;
				mDX = -73.6;
				mDY = -13.5;
				mSub = 2;
				mAset = 0.975;
				mOset = 0.999993;
				break;
			case ModelNum.DEVICE_NOTE9:
				mTheta=68.2989;
				mK=980;
				mLp=0.205418;
				mGn=0.72;
				mSpsize=0.024375;
				mDX=-76.2;
				mDY=-14.1;
				mSub = 2;
				mAset = 0.974;
				mOset = 0.999993;
				break;
			case ModelNum.DEVICE_NOTE8:
				mTheta = 68.2989;
				mK = 980;
				mLp = 0.205418;
				mGn = 0.72;
				mSpsize = 0.024375;
				mDX = -76.2;
				mDY = -14.1;
				mSub = 2;
				mAset = 0.974;
				mOset = 0.999993;
				break;
			case ModelNum.DEVICE_HUAWEI_P9:
				mTheta=66.5899;
				mK=1000.66;
				mLp=0.205418;
				mGn=0.9286;
				mSpsize=0.059377;
				mDX=71.78;
				mDY=-16.67;
				mSub = 1;
				mAset = 0.970;
				mOset = 0.997;
				break;
			case ModelNum.DEVICE_HUAWEI_AL01:
				mTheta = 76.5648;
				mK = 1080;
				mLp = 0.28011;
				mGn = 0.91;
				mSpsize = 0.031136;
				mDX = -68.9;
				mDY = -2.5;
				mSub = 2;
				mAset = 0.970;
				mOset = 0.992;
				break;
			case ModelNum.DEVICE_MI_X5:
				mTheta=60.0437;
				mK=1000.66;
				mLp=0.205418;
				mGn=0.9009;
				mSpsize=0.031584;
				mDX=-69.0;
				mDY=13.0;
				mSub = 1;
				mAset = 0.970;
				mOset = 0.997;
				break;
			case ModelNum.DEVICE_VIVO_X21A:
				mTheta=76.541;
				mK=1040;
				mLp=0.280111;
				mGn=0.850;
				mSpsize=0.031586;
				mDX=-70.1;
				mDY=-6.8;
				mSub = 2;
				mAset = 0.970;
				mOset = 0.992;
				break;
			// DEVICE_S10 and DEVICE_S10_5G share one set of values. Codes with no case here, such as
			// DEVICE_S10E and DEVICE_S10_PLUS, take the default branch.
			case ModelNum.DEVICE_S10:
			case ModelNum.DEVICE_S10_5G:
				mTheta=57.6;
				mK=1227.56;
				mLp=0.205418;
				mGn=0.64;
				mSpsize=0.025146;
				mDX=-75.0;
				mDY=-17.0;
				mSub = 2;
				mAset = 0.974;
				mOset = 0.999993;
				break;
			// Also reached for code 0. For example, a model that matches no fragment gets theta
			// 81.0, K 843.0, and DX and DY of 0.0.
			default:
				mTheta = 81.0;
				mK = 843.0;
				mLp = 0.209692;
				mGn = 0.762;
				mSpsize = 0.0245;
				mDX = 0.0;
				mDY = 0.0;
				mSub = 2;
				mAset = 0.983;
				mOset = 0.999;
				break;
		}
		// Eye and offset are the same for every device, so they are set once after the switch.
		mEye = 65.0;
		mOffset = 884;

		// mSub is an int stored as a double, so 2 becomes 2.0. The returned array is the params
		// field itself, so a later getParams or getInitParams call rewrites what the caller holds.
		params[0] = mTheta;
		params[1] = mEye;
		params[2] = mOffset;
		params[3] = mK;
		params[4] = mLp;
		params[5] = mGn;
		params[6] = mSpsize;
		params[7] = mDX;
		params[8] = mDY;
		params[9] = mSub;
		return params;
	}

	/**
	 * Keeps the caller's array as params, so later getParams calls write into that array, and it
	 * then needs at least ten slots. Slots 7 to 9 are not read, which leaves DX, DY and sub
	 * unchanged. An array shorter than seven slots throws ArrayIndexOutOfBoundsException after the
	 * earlier slots have already been assigned.
	 */
	public void setParams(double[] params){
		this.params = params;
		mTheta = params[0];
		mEye = params[1];
		mOffset = params[2];
		mK = params[3];
		mLp = params[4];
		mGn = params[5];
		mSpsize = params[6];
	}

	/**
	 * Refreshes every slot from the current fields, then returns the same shared array.
	 */
	public double[] getParams() {
		params[0] = mTheta;
		params[1] = mEye;
		params[2] = mOffset;
		params[3] = mK;
		params[4] = mLp;
		params[5] = mGn;
		params[6] = mSpsize;
		params[7] = mDX;
		params[8] = mDY;
		params[9] = mSub;
		return params;
	}
	
	public void setpZ(int pz){
		mZ = pz;
	}
	public int getpZ(){
		return mZ;
	}
	
	/**
	 * Copies the first three values, so xyz needs at least three elements; later changes to the
	 * caller's array do not reach XYZ.
	 */
	public void setXYZ(int[] xyz){
		XYZ[0] = xyz[0];
		XYZ[1] = xyz[1];
		XYZ[2] = xyz[2];
	}
	
	/**
	 * Returns the internal array, so a write through the result changes the shared state.
	 */
	public int[] getXYZ(){
		return XYZ;
	}
	
	public void setCount(long count){
		mCount = count;
	}
	public long getCount(){
		return mCount;
	}
	
	public void setProgFixZ(boolean b){
		progFixZ = b;
	}
	
	public boolean getProgFixZ(){
		return progFixZ;
	}
	
	public void setFixZ(int vz){
		fixZ = vz;
	}
	
	public int getFixZ(){
		return fixZ;
	}
	
	public void setTheta(double theta){
		ShareParam.mTheta = theta;
	}
	
	public double getTheta(){
		return mTheta;
	}
	
	public void setOffset(double Offset){
		this.mOffset = Offset;
	}
	
	public double getOffset(){
		return mOffset;
	}

	public void setDis(double dis){
		this.Dis = dis;
	}

	public double getDis(){
		return Dis;
	}

	public void setSpSize(double v){
		this.mSpsize  = v ;
	}
	public float getSyncTime() {
		return syncTime;
	}
	public void setSyncTime(float syncTime) {
		this.syncTime = syncTime;
	}
	public void setSubtitle_hide(boolean subtitle_hide) {
		this.subtitle_hide = subtitle_hide;
	}
	public String getExternalSubTitlePath() {
		return externalSubTitlePath;
	}
	public void setExternalSubTitlePath(String externalSubTitlePath) {
		this.externalSubTitlePath = externalSubTitlePath;
	}
	public void setContext(Context mContext){
		this.context = mContext;


	}
	/**
	 * Sets syncTime back to 0, shows subtitles again and clears the external path.
	 */
	public void initSubTitle() {
		syncTime =0;
		subtitle_hide = false;
		externalSubTitlePath = null;
	}
	/**
	 * Returns the stored list itself; setAll_Id replaces the reference rather than copying the
	 * elements.
	 */
	public ArrayList<Integer> getAll_Id() {
		return allIds;
	}
	public void setAll_Id(ArrayList<Integer> allIds) {
		this.allIds = allIds;
	}
	public double getDx() {
		return mDX;
	}
	public double getDy() {
		return mDY;
	}
	public int getSub() {
		return mSub;
	}
	public double getAset() {
		return mAset ;
	}
	public double getOset() {
		return mOset;
	}
}
