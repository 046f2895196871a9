/*
 * Stand-in for the maker's extradata library (com.melsatra.extradata), not served by any registry:
 * one GPS sample of a track (the phone collects them while the camera records; the camera keeps
 * them as the file's GPS extra; the dashboard plays them back). Called members only, plus the
 * getters the dashboard reads.
 *
 * The bytes of a track are the samples one after the other, each a fixed RECORD_SIZE record with
 * no header, so the camera may simply append batches: UTC time (ms, long), latitude, longitude
 * (degrees), ground speed (m/s), ground course (degrees), geoid undulation (m; the app stores the
 * altitude here) as doubles, then a valid flag byte; big-endian. A cut-off last record is ignored.
 */
package com.melsatra.extradata.protobuf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GpsData {

    /** Bytes of one sample. */
    public static final int RECORD_SIZE = 8 + 5 * 8 + 1;

    private long mUTCTimeMs;
    private double mLatitude;
    private double mLongitude;
    private double mGroundSpeed;
    private double mGroundCrouse;
    private double mGeoidUndulation;
    private boolean mVaild;

    public GpsData() {
    }

    public long getUTCTimeMs() {
        return mUTCTimeMs;
    }

    public void setUTCTimeMs(long utcTimeMs) {
        mUTCTimeMs = utcTimeMs;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /** Metres per second. */
    public double getGroundSpeed() {
        return mGroundSpeed;
    }

    public void setGroundSpeed(double groundSpeed) {
        mGroundSpeed = groundSpeed;
    }

    /** Degrees clockwise from north (the name keeps the library's spelling). */
    public double getGroundCrouse() {
        return mGroundCrouse;
    }

    public void setGroundCrouse(double groundCourse) {
        mGroundCrouse = groundCourse;
    }

    /** Metres. */
    public double getGeoidUndulation() {
        return mGeoidUndulation;
    }

    public void setGeoidUndulation(double geoidUndulation) {
        mGeoidUndulation = geoidUndulation;
    }

    public boolean isVaild() {
        return mVaild;
    }

    public void setVaild(boolean valid) {
        mVaild = valid;
    }

    /** The samples as track bytes (see the top of this file); null or empty gives no bytes. */
    public static byte[] GpsData2ByteArray(List<GpsData> gpsDataList) {
        int count = gpsDataList == null ? 0 : gpsDataList.size();
        ByteBuffer buffer = ByteBuffer.allocate(count * RECORD_SIZE);
        for (int i = 0; i < count; i++) {
            GpsData data = gpsDataList.get(i);
            buffer.putLong(data.mUTCTimeMs)
                    .putDouble(data.mLatitude)
                    .putDouble(data.mLongitude)
                    .putDouble(data.mGroundSpeed)
                    .putDouble(data.mGroundCrouse)
                    .putDouble(data.mGeoidUndulation)
                    .put((byte) (data.mVaild ? 1 : 0));
        }
        return buffer.array();
    }

    /** Every whole sample in the bytes, in their order; null gives an empty list. */
    public static List<GpsData> ByteArray2GpsData(byte[] bytes) {
        List<GpsData> list = new ArrayList<>();
        if (bytes == null) {
            return list;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        while (buffer.remaining() >= RECORD_SIZE) {
            GpsData data = new GpsData();
            data.mUTCTimeMs = buffer.getLong();
            data.mLatitude = buffer.getDouble();
            data.mLongitude = buffer.getDouble();
            data.mGroundSpeed = buffer.getDouble();
            data.mGroundCrouse = buffer.getDouble();
            data.mGeoidUndulation = buffer.getDouble();
            data.mVaild = buffer.get() != 0;
            list.add(data);
        }
        return list;
    }

    /**
     * The valid samples whose UTC time lies in [startTime, endTime] (ms), in time order; later
     * duplicates of a time are dropped.
     */
    public static List<GpsData> getGpsDataListFormatted(byte[] bytes, long startTime, long endTime) {
        List<GpsData> result = new ArrayList<>();
        for (GpsData data : ByteArray2GpsData(bytes)) {
            if (data.mVaild && data.mUTCTimeMs >= startTime && data.mUTCTimeMs <= endTime) {
                result.add(data);
            }
        }
        Collections.sort(result, new Comparator<GpsData>() {
            @Override
            public int compare(GpsData a, GpsData b) {
                return Long.compare(a.mUTCTimeMs, b.mUTCTimeMs);
            }
        });
        for (int i = result.size() - 1; i > 0; i--) {
            if (result.get(i).mUTCTimeMs == result.get(i - 1).mUTCTimeMs) {
                result.remove(i);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "GpsData{utc=" + mUTCTimeMs + ", lat=" + mLatitude + ", lng=" + mLongitude + ", speed=" + mGroundSpeed
                + ", course=" + mGroundCrouse + ", geoid=" + mGeoidUndulation + ", valid=" + mVaild + "}";
    }
}
