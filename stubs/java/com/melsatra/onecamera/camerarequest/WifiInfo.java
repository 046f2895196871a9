/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * camera's Wi-Fi: mode, name, password and channel. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class WifiInfo {

    private int mMode;
    private String mSsid;
    private String mPwd;
    private int mChannel;

    /** 0: the camera is an access point, 2: it joins Wi-Fi Direct (P2P). */
    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getPwd() {
        return mPwd;
    }

    public void setPwd(String pwd) {
        mPwd = pwd;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }
}
