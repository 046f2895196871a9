package com.melsatra.insta360evo.request.struct;

/**
 * One sample work as the vendor's server lists it (JSON, read by field name): a photo or video
 * that can be downloaded from origin, with a thumbnail at thumb.
 */
public class ApiSample {

    private int id;
    private String app;
    private String create_time;
    /** Milliseconds since the epoch. */
    private long create_timestamp;
    private String thumb;
    private String origin;
    /** "photo", "video", "photo_vr180" or "video_vr180". */
    private String type;
    /** Seconds. */
    private int duration;
    /** Bytes. */
    private long size;

    public int getId() {
        return id;
    }

    public String getApp() {
        return app;
    }

    public String getCreate_time() {
        return create_time;
    }

    public long getCreate_timestamp() {
        return create_timestamp;
    }

    public String getThumb() {
        return thumb;
    }

    public String getOrigin() {
        return origin;
    }

    public String getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
