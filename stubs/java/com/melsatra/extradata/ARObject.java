/*
 * Stand-in for the maker's extradata library (com.melsatra.extradata), not served by any registry:
 * the extra data of one work file. It holds the extra metadata fields the app fills and reads
 * (offsets, camera type, times, GPS, filters, ...) and reads and writes them, together with the
 * file's other extras (thumbnails, gyro, exposure times, time-lapse times, GPS track), in a trailer
 * at the end of the file. Called members only, plus the getter or setter that pairs with each
 * called one, and euler / window crop / serial / firmware, which IWork exposes.
 *
 * The trailer (this stand-in's own format; the maker's is not rebuilt): an MP4 "free" box, so
 * JPEG decoders and MP4 parsers both skip it:
 *   u32 box size, "free", then segments (u32 kind, u32 length, bytes) ..., then a 16-byte footer:
 *   u32 size of everything from the box start to the footer, u32 format version (1), "MLSXTRA\0".
 * Kinds: 1 metadata (ExtraMetadata.ADAPTER bytes), 2 thumbnail, 3 gyro, 4 exposure times,
 * 5 ext thumbnail, 6 time-lapse timestamps, 7 GPS track (the onecamera stand-in's extra kinds, plus 6).
 * Writing keeps the segments it is not given and replaces the trailer in place.
 *
 * Objects: create(path) gives one object per file (so the parse done by one caller serves the
 * next), destroy() forgets it; create(null) gives a detached object that only bundles metadata.
 * An object parses its file on first use and again when the file changed since (size or time),
 * unless it holds changes not yet committed. Async parses run on one background thread and call
 * back on it.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.util.Log;

import com.melsatra.extradata.protobuf.ExtraMetadata;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.ByteString;

public class ARObject {

    private static final String TAG = "ARObject";

    static final int SEGMENT_METADATA = 1;
    static final int SEGMENT_THUMBNAIL = 2;
    static final int SEGMENT_GYRO = 3;
    static final int SEGMENT_EXPOSURE = 4;
    static final int SEGMENT_EXT_THUMBNAIL = 5;
    static final int SEGMENT_TIMELAPSE_TIMESTAMP = 6;
    static final int SEGMENT_GPS = 7;

    /** Result of an async parse; called on the parse thread. */
    public interface ParseCallback<T> {
        void onParseFinish(T result);
    }

    private static final Map<String, ARObject> sObjects = new HashMap<>();
    private static final Object sFileLock = new Object();
    private static final ExecutorService sParseThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ARObject-parse");
        thread.setDaemon(true);
        return thread;
    });

    private final String mPath;

    private boolean mParsed;
    private boolean mDirty;
    private long mParsedLength = -1;
    private long mParsedModified = -1;
    private int mSequentialReads;

    private int mVersion;
    private String mCameraType;
    private String mSerialNumber;
    private String mFwVersion;
    private long mCreationTime;
    private ExtraMetadata.EvoStatusMode mEvoStatusMode;
    private String mFilter;
    private String mBeFilter;
    private long mFirstFrameTimestamp;
    private long mFirstGpsTimestamp;
    private Gps mGps;
    private List<ExtraMetadata.GpsSource> mGpsSource = new ArrayList<>();
    private String mIp;
    private String mMediaOffset;
    private String mOriginalOffset;
    /** Null until the metadata had user options or states are set. */
    private ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> mOffsetConvertStates;
    private int mTotalTime;
    private int mSubMediaType;
    private long mVideoGyroTimeOffset;
    private ExtraMetadata.WindowCropInfo mWindowCropInfo;
    private Euler mEuler;

    private ARObject(String path) {
        mPath = path;
    }

    // region objects

    /** The object of the file at path (one per file), or a new detached one for null. */
    public static ARObject create(String path) {
        if (path == null) {
            return new ARObject(null);
        }
        String key = new File(path).getAbsolutePath();
        synchronized (sObjects) {
            ARObject object = sObjects.get(key);
            if (object == null) {
                object = new ARObject(key);
                sObjects.put(key, object);
            }
            return object;
        }
    }

    public static ARObject create(Context context, String path) {
        return create(path);
    }

    /** Forgets the object and what it parsed; a later create(path) starts afresh. */
    public static void destroy(ARObject object) {
        if (object == null) {
            return;
        }
        if (object.mPath != null) {
            synchronized (sObjects) {
                if (sObjects.get(object.mPath) == object) {
                    sObjects.remove(object.mPath);
                }
            }
        }
        synchronized (object) {
            object.clearFields();
            object.mParsed = false;
            object.mDirty = false;
        }
    }

    // endregion

    // region metadata <-> object

    /** The object's metadata fields as a message (the file is parsed first if needed). */
    public static ExtraMetadata bundleToExtraMetadata(ARObject object) {
        ExtraMetadata metadata = new ExtraMetadata();
        if (object == null) {
            return metadata;
        }
        synchronized (object) {
            object.ensureParsed();
            metadata.version = object.mVersion;
            metadata.cameraType = object.mCameraType;
            metadata.serialNumber = object.mSerialNumber;
            metadata.fwVersion = object.mFwVersion;
            metadata.creationTime = object.mCreationTime;
            metadata.evoStatusMode = object.mEvoStatusMode;
            metadata.filter = object.mFilter;
            metadata.beFilter = object.mBeFilter;
            metadata.firstFrameTimestamp = object.mFirstFrameTimestamp;
            metadata.firstGpsTimestamp = object.mFirstGpsTimestamp;
            if (object.mGps != null) {
                metadata.hasGps = true;
                metadata.gpsLatitude = object.mGps.getLatitude();
                metadata.gpsLongitude = object.mGps.getLongitude();
                metadata.gpsAltitude = object.mGps.getAltitude();
            }
            metadata.gpsSource = new ArrayList<>(object.mGpsSource);
            metadata.ip = object.mIp;
            metadata.mediaOffset = object.mMediaOffset;
            metadata.originalOffset = object.mOriginalOffset;
            if (object.mOffsetConvertStates != null) {
                metadata.userOptions = new ExtraMetadata.ExtraUserOptions();
                metadata.userOptions.offsetConvertStates = new ArrayList<>(object.mOffsetConvertStates);
            }
            metadata.totalTime = object.mTotalTime;
            metadata.subMediaType = object.mSubMediaType;
            metadata.videoGyroTimeOffset = object.mVideoGyroTimeOffset;
            ExtraMetadata.WindowCropInfo crop = object.mWindowCropInfo;
            if (crop != null) {
                metadata.windowCropInfo = new ExtraMetadata.WindowCropInfo(crop.srcWidth, crop.srcHeight,
                        crop.dstWidth, crop.dstHeight, crop.cropOffsetX, crop.cropOffsetY);
            }
            if (object.mEuler != null) {
                metadata.hasEuler = true;
                metadata.eulerYaw = object.mEuler.getYaw();
                metadata.eulerPitch = object.mEuler.getPitch();
                metadata.eulerRoll = object.mEuler.getRoll();
            }
        }
        return metadata;
    }

    /**
     * Puts every field of the message into the object (replacing what it held); the object then
     * counts as changed until it is committed.
     */
    public static void readFromExtraMetadata(ExtraMetadata metadata, ARObject object) {
        if (metadata == null || object == null) {
            return;
        }
        synchronized (object) {
            object.apply(metadata);
            object.markParsedNow();
            object.mDirty = true;
        }
    }

    private void apply(ExtraMetadata metadata) {
        mVersion = metadata.version;
        mCameraType = metadata.cameraType;
        mSerialNumber = metadata.serialNumber;
        mFwVersion = metadata.fwVersion;
        mCreationTime = metadata.creationTime;
        mEvoStatusMode = metadata.evoStatusMode;
        mFilter = metadata.filter;
        mBeFilter = metadata.beFilter;
        mFirstFrameTimestamp = metadata.firstFrameTimestamp;
        mFirstGpsTimestamp = metadata.firstGpsTimestamp;
        mGps = metadata.hasGps ? new Gps(metadata.gpsLatitude, metadata.gpsLongitude, metadata.gpsAltitude) : null;
        mGpsSource = metadata.gpsSource == null ? new ArrayList<>() : new ArrayList<>(metadata.gpsSource);
        mIp = metadata.ip;
        mMediaOffset = metadata.mediaOffset;
        mOriginalOffset = metadata.originalOffset;
        mOffsetConvertStates = metadata.userOptions == null ? null
                : new ArrayList<>(metadata.userOptions.offsetConvertStates);
        mTotalTime = metadata.totalTime;
        mSubMediaType = metadata.subMediaType;
        mVideoGyroTimeOffset = metadata.videoGyroTimeOffset;
        ExtraMetadata.WindowCropInfo crop = metadata.windowCropInfo;
        mWindowCropInfo = crop == null ? null : new ExtraMetadata.WindowCropInfo(crop.srcWidth, crop.srcHeight,
                crop.dstWidth, crop.dstHeight, crop.cropOffsetX, crop.cropOffsetY);
        mEuler = metadata.hasEuler ? new Euler(metadata.eulerYaw, metadata.eulerPitch, metadata.eulerRoll) : null;
    }

    private void clearFields() {
        apply(new ExtraMetadata());
    }

    // endregion

    // region parse

    /** True while the file's metadata has not been read, or the file changed since it was read. */
    public synchronized boolean isFreshFile() {
        if (mPath == null || mDirty) {
            return false;
        }
        if (!mParsed) {
            return true;
        }
        File file = new File(mPath);
        return file.length() != mParsedLength || file.lastModified() != mParsedModified;
    }

    /** Marks the start of a run of reads of this file. The stand-in opens the file per read. */
    public synchronized void startSequenctialRead() {
        mSequentialReads++;
    }

    public synchronized void stopSequenctialRead() {
        if (mSequentialReads > 0) {
            mSequentialReads--;
        }
    }

    /**
     * Reads the metadata from the file's trailer now, dropping changes not committed. A file
     * without a trailer (or with unreadable metadata) gives empty fields. Returns false if the
     * file could not be read or its metadata not decoded.
     */
    public synchronized boolean syncParse() {
        if (mPath == null) {
            return false;
        }
        clearFields();
        boolean ok = true;
        try {
            byte[] bytes = readSegment(mPath, SEGMENT_METADATA);
            if (bytes != null) {
                apply(ExtraMetadata.ADAPTER.decode(bytes));
            }
        } catch (IOException e) {
            Log.w(TAG, "parse " + mPath + ": " + e);
            ok = false;
        }
        markParsedNow();
        mDirty = false;
        return ok;
    }

    public void asyncParse(final ParseCallback<Void> callback) {
        sParseThread.execute(() -> {
            syncParse();
            if (callback != null) {
                callback.onParseFinish(null);
            }
        });
    }

    public void asyncParseThumbnailData(ParseCallback<ByteString> callback) {
        asyncSegment(SEGMENT_THUMBNAIL, callback);
    }

    public void asyncParseExtThumbnailData(ParseCallback<ByteString> callback) {
        asyncSegment(SEGMENT_EXT_THUMBNAIL, callback);
    }

    public void asyncParseExposureTimeData(ParseCallback<ByteString> callback) {
        asyncSegment(SEGMENT_EXPOSURE, callback);
    }

    public void asyncParseVideoGyroData(ParseCallback<ByteString> callback) {
        asyncSegment(SEGMENT_GYRO, callback);
    }

    public void asyncParseTimeLapseTimestampData(ParseCallback<ByteString> callback) {
        asyncSegment(SEGMENT_TIMELAPSE_TIMESTAMP, callback);
    }

    public void asyncParseGpsData(ParseCallback<ByteString> callback) {
        asyncSegment(SEGMENT_GPS, callback);
    }

    /** The file's GPS track bytes (GpsData records), or null if it has none. */
    public ByteString syncParseGpsData() {
        return syncSegment(SEGMENT_GPS);
    }

    private void asyncSegment(final int kind, final ParseCallback<ByteString> callback) {
        sParseThread.execute(() -> {
            ByteString data = syncSegment(kind);
            if (callback != null) {
                callback.onParseFinish(data);
            }
        });
    }

    private ByteString syncSegment(int kind) {
        if (mPath == null) {
            return null;
        }
        try {
            byte[] bytes = readSegment(mPath, kind);
            return bytes == null ? null : ByteString.of(bytes);
        } catch (IOException e) {
            Log.w(TAG, "read extra " + kind + " of " + mPath + ": " + e);
            return null;
        }
    }

    private void ensureParsed() {
        if (isFreshFile()) {
            syncParse();
        }
    }

    private void markParsedNow() {
        mParsed = true;
        if (mPath != null) {
            File file = new File(mPath);
            mParsedLength = file.length();
            mParsedModified = file.lastModified();
        }
    }

    // endregion

    // region write

    /**
     * Writes the object's metadata into its file's trailer, keeping the file's other extras.
     * mode is the write mode the callers pass (3); the stand-in always rewrites the trailer in
     * place. Returns false for a detached object or a file that cannot be written.
     */
    public synchronized boolean commit(int mode) {
        if (mPath == null) {
            return false;
        }
        ensureParsed();
        Map<Integer, byte[]> segments = new HashMap<>();
        segments.put(SEGMENT_METADATA, ExtraMetadata.ADAPTER.encode(bundleToExtraMetadata(this)));
        try {
            writeSegments(mPath, segments);
        } catch (IOException e) {
            Log.w(TAG, "commit " + mPath + ": " + e);
            return false;
        }
        markParsedNow();
        mDirty = false;
        return true;
    }

    /**
     * Writes extras into the trailer of the file at path: each part that is not null replaces
     * the file's part of that kind (the gyro part is read from the file at gyroFilePath); the
     * rest is kept. The file's object, if any, reads the new metadata on its next use. mode as
     * in commit. Returns false if the file cannot be written.
     */
    public static boolean write(String path, byte[] extraMetadata, String gyroFilePath, byte[] thumbnail,
                                byte[] exposureTimeData, byte[] extThumbnail, byte[] timeLapseTimestampData,
                                byte[] gpsData, int mode) {
        if (path == null) {
            return false;
        }
        Map<Integer, byte[]> segments = new HashMap<>();
        try {
            if (extraMetadata != null) {
                segments.put(SEGMENT_METADATA, extraMetadata);
            }
            if (gyroFilePath != null && new File(gyroFilePath).isFile()) {
                segments.put(SEGMENT_GYRO, readFile(new File(gyroFilePath)));
            }
            if (thumbnail != null) {
                segments.put(SEGMENT_THUMBNAIL, thumbnail);
            }
            if (exposureTimeData != null) {
                segments.put(SEGMENT_EXPOSURE, exposureTimeData);
            }
            if (extThumbnail != null) {
                segments.put(SEGMENT_EXT_THUMBNAIL, extThumbnail);
            }
            if (timeLapseTimestampData != null) {
                segments.put(SEGMENT_TIMELAPSE_TIMESTAMP, timeLapseTimestampData);
            }
            if (gpsData != null) {
                segments.put(SEGMENT_GPS, gpsData);
            }
            writeSegments(path, segments);
        } catch (IOException e) {
            Log.w(TAG, "write extras of " + path + ": " + e);
            return false;
        }
        ARObject object;
        synchronized (sObjects) {
            object = sObjects.get(new File(path).getAbsolutePath());
        }
        if (object != null) {
            synchronized (object) {
                if (!object.mDirty) {
                    object.mParsed = false;
                }
            }
        }
        return true;
    }

    // endregion

    // region trailer

    private static final byte[] FOOTER_MAGIC = "MLSXTRA\0".getBytes(StandardCharsets.US_ASCII);
    private static final int FOOTER_SIZE = 16;
    private static final int FORMAT_VERSION = 1;

    /** The segments of the file's trailer by kind, in file order (empty without a trailer). */
    static Map<Integer, byte[]> readSegments(String path) throws IOException {
        synchronized (sFileLock) {
            File file = new File(path);
            Map<Integer, byte[]> segments = new LinkedHashMap<>();
            if (!file.isFile()) {
                return segments;
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                long start = trailerStart(raf);
                if (start < 0) {
                    return segments;
                }
                long end = raf.length() - FOOTER_SIZE;
                raf.seek(start + 8);
                while (raf.getFilePointer() + 8 <= end) {
                    int kind = raf.readInt();
                    int length = raf.readInt();
                    if (length < 0 || raf.getFilePointer() + length > end) {
                        throw new IOException("extra trailer of " + path + " is damaged");
                    }
                    byte[] data = new byte[length];
                    raf.readFully(data);
                    segments.put(kind, data);
                }
            }
            return segments;
        }
    }

    static byte[] readSegment(String path, int kind) throws IOException {
        return readSegments(path).get(kind);
    }

    /** Replaces the given segments in the file's trailer (adding one if the file has none). */
    static void writeSegments(String path, Map<Integer, byte[]> updates) throws IOException {
        synchronized (sFileLock) {
            File file = new File(path);
            if (!file.isFile()) {
                throw new IOException("no file " + path);
            }
            Map<Integer, byte[]> segments = readSegments(path);
            segments.putAll(updates);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int boxSize = 8;
            for (byte[] data : segments.values()) {
                boxSize += 8 + data.length;
            }
            out.writeInt(boxSize);
            out.writeBytes("free");
            for (Map.Entry<Integer, byte[]> segment : segments.entrySet()) {
                out.writeInt(segment.getKey());
                out.writeInt(segment.getValue().length);
                out.write(segment.getValue());
            }
            out.writeInt(boxSize);
            out.writeInt(FORMAT_VERSION);
            out.write(FOOTER_MAGIC);
            out.flush();

            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                long start = trailerStart(raf);
                long contentEnd = start < 0 ? raf.length() : start;
                raf.setLength(contentEnd);
                raf.seek(contentEnd);
                raf.write(bytes.toByteArray());
            }
        }
    }

    /** Where the trailer box starts, or -1 if the file has none. */
    private static long trailerStart(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        if (length < FOOTER_SIZE + 8) {
            return -1;
        }
        raf.seek(length - FOOTER_SIZE);
        long size = raf.readInt() & 0xFFFFFFFFL;
        raf.readInt();
        byte[] magic = new byte[FOOTER_MAGIC.length];
        raf.readFully(magic);
        long start = length - FOOTER_SIZE - size;
        if (!Arrays.equals(magic, FOOTER_MAGIC) || size < 8 || start < 0) {
            return -1;
        }
        raf.seek(start + 4);
        byte[] type = new byte[4];
        raf.readFully(type);
        return "free".equals(new String(type, StandardCharsets.US_ASCII)) ? start : -1;
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // endregion

    // region fields

    public synchronized int getVersion() {
        ensureParsed();
        return mVersion;
    }

    public synchronized void setVersion(int version) {
        ensureParsed();
        mVersion = version;
        mDirty = true;
    }

    public synchronized String getCameraType() {
        ensureParsed();
        return mCameraType;
    }

    public synchronized void setCameraType(String cameraType) {
        ensureParsed();
        mCameraType = cameraType;
        mDirty = true;
    }

    public synchronized String getSerialNumber() {
        ensureParsed();
        return mSerialNumber;
    }

    public synchronized void setSerialNumber(String serialNumber) {
        ensureParsed();
        mSerialNumber = serialNumber;
        mDirty = true;
    }

    public synchronized String getFwVersion() {
        ensureParsed();
        return mFwVersion;
    }

    public synchronized void setFwVersion(String fwVersion) {
        ensureParsed();
        mFwVersion = fwVersion;
        mDirty = true;
    }

    /** Milliseconds since the epoch; 0 when not known. */
    public synchronized long getCreationTime() {
        ensureParsed();
        return mCreationTime;
    }

    public synchronized void setCreationTime(long creationTime) {
        ensureParsed();
        mCreationTime = creationTime;
        mDirty = true;
    }

    public synchronized ExtraMetadata.EvoStatusMode getEVOStatusMode() {
        ensureParsed();
        return mEvoStatusMode;
    }

    public synchronized void setEVOStatusMode(ExtraMetadata.EvoStatusMode evoStatusMode) {
        ensureParsed();
        mEvoStatusMode = evoStatusMode;
        mDirty = true;
    }

    public synchronized String getFilter() {
        ensureParsed();
        return mFilter;
    }

    public synchronized void setFilter(String filter) {
        ensureParsed();
        mFilter = filter;
        mDirty = true;
    }

    public synchronized String getBeFilter() {
        ensureParsed();
        return mBeFilter;
    }

    public synchronized void setBeFilter(String beFilter) {
        ensureParsed();
        mBeFilter = beFilter;
        mDirty = true;
    }

    public synchronized long getFirstFrameTimestamp() {
        ensureParsed();
        return mFirstFrameTimestamp;
    }

    public synchronized void setFirstFrameTimestamp(long firstFrameTimestamp) {
        ensureParsed();
        mFirstFrameTimestamp = firstFrameTimestamp;
        mDirty = true;
    }

    public synchronized long getFirstGpsTimestamp() {
        ensureParsed();
        return mFirstGpsTimestamp;
    }

    public synchronized void setFirstGpsTimestamp(long firstGpsTimestamp) {
        ensureParsed();
        mFirstGpsTimestamp = firstGpsTimestamp;
        mDirty = true;
    }

    /** Null when the work has no position. */
    public synchronized Gps getGps() {
        ensureParsed();
        return mGps == null ? null : new Gps(mGps.getLatitude(), mGps.getLongitude(), mGps.getAltitude());
    }

    public synchronized void setGps(Gps gps) {
        ensureParsed();
        mGps = gps == null ? null : new Gps(gps.getLatitude(), gps.getLongitude(), gps.getAltitude());
        mDirty = true;
    }

    public synchronized List<ExtraMetadata.GpsSource> getGpsSource() {
        ensureParsed();
        return new ArrayList<>(mGpsSource);
    }

    public synchronized void setGpsSource(List<ExtraMetadata.GpsSource> gpsSource) {
        ensureParsed();
        mGpsSource = gpsSource == null ? new ArrayList<>() : new ArrayList<>(gpsSource);
        mDirty = true;
    }

    public synchronized String getIp() {
        ensureParsed();
        return mIp;
    }

    public synchronized void setIp(String ip) {
        ensureParsed();
        mIp = ip;
        mDirty = true;
    }

    public synchronized String getMediaOffset() {
        ensureParsed();
        return mMediaOffset;
    }

    public synchronized void setMediaOffset(String mediaOffset) {
        ensureParsed();
        mMediaOffset = mediaOffset;
        mDirty = true;
    }

    public synchronized String getOriginalOffset() {
        ensureParsed();
        return mOriginalOffset;
    }

    public synchronized void setOriginalOffset(String originalOffset) {
        ensureParsed();
        mOriginalOffset = originalOffset;
        mDirty = true;
    }

    /** The offset conversions applied, in order; empty when none. */
    public synchronized ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        ensureParsed();
        return mOffsetConvertStates == null ? new ArrayList<>() : new ArrayList<>(mOffsetConvertStates);
    }

    public synchronized void setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> states) {
        ensureParsed();
        mOffsetConvertStates = states == null ? null : new ArrayList<>(states);
        mDirty = true;
    }

    /** Seconds. */
    public synchronized int getTotalTime() {
        ensureParsed();
        return mTotalTime;
    }

    public synchronized void setTotalTime(int totalTime) {
        ensureParsed();
        mTotalTime = totalTime;
        mDirty = true;
    }

    /** An ExtraMetadata.SubMediaType value; 0 for an ordinary work. */
    public synchronized int getSubMediaType() {
        ensureParsed();
        return mSubMediaType;
    }

    public synchronized void setSubMediaType(int subMediaType) {
        ensureParsed();
        mSubMediaType = subMediaType;
        mDirty = true;
    }

    /** Milliseconds from the start of the gyro data to the first video frame. */
    public synchronized long getVideoGyroTimeOffset() {
        ensureParsed();
        return mVideoGyroTimeOffset;
    }

    public synchronized void setVideoGyroTimeOffset(long videoGyroTimeOffset) {
        ensureParsed();
        mVideoGyroTimeOffset = videoGyroTimeOffset;
        mDirty = true;
    }

    /** Null when the work is not windowed. */
    public synchronized ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        ensureParsed();
        ExtraMetadata.WindowCropInfo crop = mWindowCropInfo;
        return crop == null ? null : new ExtraMetadata.WindowCropInfo(crop.srcWidth, crop.srcHeight,
                crop.dstWidth, crop.dstHeight, crop.cropOffsetX, crop.cropOffsetY);
    }

    public synchronized void setWindowCropInfo(ExtraMetadata.WindowCropInfo crop) {
        ensureParsed();
        mWindowCropInfo = crop == null ? null : new ExtraMetadata.WindowCropInfo(crop.srcWidth, crop.srcHeight,
                crop.dstWidth, crop.dstHeight, crop.cropOffsetX, crop.cropOffsetY);
        mDirty = true;
    }

    /** Null when the user gave the work no orientation. */
    public synchronized Euler getEuler() {
        ensureParsed();
        return mEuler;
    }

    public synchronized void setEuler(Euler euler) {
        ensureParsed();
        mEuler = euler;
        mDirty = true;
    }

    // endregion

    @Override
    public String toString() {
        return "ARObject{" + mPath + "}";
    }
}
