package com.melsatra.insta360evo.model.dbstruct;

import io.realm.RealmObject;

/**
 * The Realm record of one demo sample (album.realm): the server's description of the sample, and
 * whether the user still wants it (isValid false marks a sample the user deleted, so that it does
 * not come back from the server list). The accessors carry Realm's proxy names (realmGet$ /
 * realmSet$), which is what the app calls.
 */
public class DBSample extends RealmObject {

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
    private boolean isValid = true;

    public int realmGet$id() {
        return id;
    }

    public String realmGet$app() {
        return app;
    }

    public String realmGet$create_time() {
        return create_time;
    }

    public long realmGet$create_timestamp() {
        return create_timestamp;
    }

    public String realmGet$thumb() {
        return thumb;
    }

    public String realmGet$origin() {
        return origin;
    }

    public String realmGet$type() {
        return type;
    }

    public int realmGet$duration() {
        return duration;
    }

    public long realmGet$size() {
        return size;
    }

    public boolean realmGet$isValid() {
        return isValid;
    }

    /** Only inside a write transaction of the Realm that holds this record. */
    public void realmSet$isValid(boolean isValid) {
        this.isValid = isValid;
    }
}
