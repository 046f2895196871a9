/*
 * Stand-in for the maker's extradata library (com.melsatra.extradata), not served by any registry:
 * the extra metadata message that a work carries (in the camera's file extras, in the trailer of a
 * phone file, in the album's "extra data" bytes). The maker's message is a protobuf; this stand-in
 * keeps the same role with its own small binary encoding (see Adapter), which round-trips every
 * field exactly. Called members only, plus the fields ARObject moves in and out.
 */
package com.melsatra.extradata.protobuf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds a work's extra metadata as public mutable fields and serializes it through ADAPTER in a
 * tag-length-value layout of its own: four magic bytes, then for each field a 16-bit tag, a 32-bit
 * length and big-endian data. That differs from the protobuf wire format, which uses varint keys
 * and lengths. Any non-empty input that does not begin with the magic is rejected with an
 * IOException, so ordinary protobuf-encoded bytes are not read here unless they happen to start
 * with those four bytes.
 */
public final class ExtraMetadata {

    /** Encodes and decodes the message; empty bytes decode to an empty message. */
    public static final Adapter ADAPTER = new Adapter();

    public int version;
    public String cameraType;
    public String serialNumber;
    public String fwVersion;
    public long creationTime;
    public EvoStatusMode evoStatusMode;
    public String filter;
    public String beFilter;
    public long firstFrameTimestamp;
    public long firstGpsTimestamp;
    /** Whether the three gps values below are set. */
    public boolean hasGps;
    public double gpsLatitude;
    public double gpsLongitude;
    public double gpsAltitude;
    public List<GpsSource> gpsSource = new ArrayList<>();
    public String ip;
    public String mediaOffset;
    public String originalOffset;
    public ExtraUserOptions userOptions;
    public int totalTime;
    public int subMediaType;
    public long videoGyroTimeOffset;
    public WindowCropInfo windowCropInfo;
    /** Whether the three euler angles below are set. */
    public boolean hasEuler;
    public double eulerYaw;
    public double eulerPitch;
    public double eulerRoll;

    /** Which of the camera's two shapes took the work. */
    public enum EvoStatusMode {
        DEGREE360(0),
        DEGREE180(1);

        private final int mValue;

        EvoStatusMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static EvoStatusMode fromValue(int value) {
            for (EvoStatusMode mode : values()) {
                if (mode.mValue == value) {
                    return mode;
                }
            }
            return null;
        }
    }

    /** What the GPS track of a work was recorded for. */
    public enum GpsSource {
        GSV(0),
        DASHBOARD(1);

        private final int mValue;

        GpsSource(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static GpsSource fromValue(int value) {
            for (GpsSource source : values()) {
                if (source.mValue == value) {
                    return source;
                }
            }
            return null;
        }
    }

    /** The kind of a work beyond photo/video; 0 (NONE) for an ordinary one. */
    public enum SubMediaType {
        NONE(0),
        VIDEO_BULLETTIME(1);

        private final int mValue;

        SubMediaType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static SubMediaType fromValue(int value) {
            for (SubMediaType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Options the user applied to the work afterwards. */
    public static final class ExtraUserOptions {

        /** The conversions applied to the work's offset, in the order they were applied. */
        public List<OffsetConvertState> offsetConvertStates = new ArrayList<>();

        public enum OffsetConvertState {
            StitchOptimization(1),
            WaterProof(2),
            DivingWater(3),
            DivingAir(4);

            private final int mValue;

            OffsetConvertState(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }

            public static OffsetConvertState fromValue(int value) {
                for (OffsetConvertState state : values()) {
                    if (state.mValue == value) {
                        return state;
                    }
                }
                return null;
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ExtraUserOptions
                    && offsetConvertStates.equals(((ExtraUserOptions) o).offsetConvertStates);
        }

        @Override
        public int hashCode() {
            return offsetConvertStates.hashCode();
        }

        @Override
        public String toString() {
            return "ExtraUserOptions{offsetConvertStates=" + offsetConvertStates + "}";
        }
    }

    /** The part of the sensor picture a (windowed) work keeps: source size, kept size, offsets. */
    public static final class WindowCropInfo {
        public int srcWidth;
        public int srcHeight;
        public int dstWidth;
        public int dstHeight;
        public int cropOffsetX;
        public int cropOffsetY;

        public WindowCropInfo() {
        }

        public WindowCropInfo(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int cropOffsetX, int cropOffsetY) {
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.dstWidth = dstWidth;
            this.dstHeight = dstHeight;
            this.cropOffsetX = cropOffsetX;
            this.cropOffsetY = cropOffsetY;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof WindowCropInfo)) {
                return false;
            }
            WindowCropInfo w = (WindowCropInfo) o;
            return srcWidth == w.srcWidth && srcHeight == w.srcHeight && dstWidth == w.dstWidth
                    && dstHeight == w.dstHeight && cropOffsetX == w.cropOffsetX && cropOffsetY == w.cropOffsetY;
        }

        @Override
        public int hashCode() {
            return Objects.hash(srcWidth, srcHeight, dstWidth, dstHeight, cropOffsetX, cropOffsetY);
        }

        @Override
        public String toString() {
            return "WindowCropInfo{" + srcWidth + "x" + srcHeight + " -> " + dstWidth + "x" + dstHeight
                    + " at " + cropOffsetX + "," + cropOffsetY + "}";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExtraMetadata)) {
            return false;
        }
        ExtraMetadata m = (ExtraMetadata) o;
        return version == m.version && Objects.equals(cameraType, m.cameraType)
                && Objects.equals(serialNumber, m.serialNumber) && Objects.equals(fwVersion, m.fwVersion)
                && creationTime == m.creationTime && evoStatusMode == m.evoStatusMode
                && Objects.equals(filter, m.filter) && Objects.equals(beFilter, m.beFilter)
                && firstFrameTimestamp == m.firstFrameTimestamp && firstGpsTimestamp == m.firstGpsTimestamp
                && hasGps == m.hasGps && Double.compare(gpsLatitude, m.gpsLatitude) == 0
                && Double.compare(gpsLongitude, m.gpsLongitude) == 0 && Double.compare(gpsAltitude, m.gpsAltitude) == 0
                && Objects.equals(gpsSource, m.gpsSource) && Objects.equals(ip, m.ip)
                && Objects.equals(mediaOffset, m.mediaOffset) && Objects.equals(originalOffset, m.originalOffset)
                && Objects.equals(userOptions, m.userOptions) && totalTime == m.totalTime
                && subMediaType == m.subMediaType && videoGyroTimeOffset == m.videoGyroTimeOffset
                && Objects.equals(windowCropInfo, m.windowCropInfo) && hasEuler == m.hasEuler
                && Double.compare(eulerYaw, m.eulerYaw) == 0 && Double.compare(eulerPitch, m.eulerPitch) == 0
                && Double.compare(eulerRoll, m.eulerRoll) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, cameraType, serialNumber, fwVersion, creationTime, evoStatusMode, filter,
                beFilter, firstFrameTimestamp, firstGpsTimestamp, hasGps, gpsLatitude, gpsLongitude, gpsAltitude,
                gpsSource, ip, mediaOffset, originalOffset, userOptions, totalTime, subMediaType,
                videoGyroTimeOffset, windowCropInfo, hasEuler, eulerYaw, eulerPitch, eulerRoll);
    }

    @Override
    public String toString() {
        return "ExtraMetadata{version=" + version + ", cameraType=" + cameraType + ", serialNumber=" + serialNumber
                + ", fwVersion=" + fwVersion + ", creationTime=" + creationTime + ", evoStatusMode=" + evoStatusMode
                + ", filter=" + filter + ", beFilter=" + beFilter + ", firstFrameTimestamp=" + firstFrameTimestamp
                + ", firstGpsTimestamp=" + firstGpsTimestamp
                + (hasGps ? ", gps=" + gpsLatitude + "," + gpsLongitude + "," + gpsAltitude : "")
                + ", gpsSource=" + gpsSource + ", ip=" + ip + ", mediaOffset=" + mediaOffset
                + ", originalOffset=" + originalOffset + ", userOptions=" + userOptions + ", totalTime=" + totalTime
                + ", subMediaType=" + subMediaType + ", videoGyroTimeOffset=" + videoGyroTimeOffset
                + ", windowCropInfo=" + windowCropInfo
                + (hasEuler ? ", euler=" + eulerYaw + "," + eulerPitch + "," + eulerRoll : "") + "}";
    }

    /**
     * The encoding: the magic "XMD1", followed by fields, each a 16-bit tag, a 32-bit length and the value
     * (big-endian; strings in UTF-8; a field that is null or an empty list is left out). Unknown
     * tags are skipped, so older readers read newer bytes. Empty input decodes to a default message,
     * as an empty protobuf would.
     */
    public static final class Adapter {

        private static final byte[] MAGIC = {'X', 'M', 'D', '1'};

        private static final int TAG_VERSION = 1;
        private static final int TAG_CAMERA_TYPE = 2;
        private static final int TAG_SERIAL_NUMBER = 3;
        private static final int TAG_FW_VERSION = 4;
        private static final int TAG_CREATION_TIME = 5;
        private static final int TAG_EVO_STATUS_MODE = 6;
        private static final int TAG_FILTER = 7;
        private static final int TAG_BE_FILTER = 8;
        private static final int TAG_FIRST_FRAME_TIMESTAMP = 9;
        private static final int TAG_FIRST_GPS_TIMESTAMP = 10;
        private static final int TAG_GPS = 11;
        private static final int TAG_GPS_SOURCE = 12;
        private static final int TAG_IP = 13;
        private static final int TAG_MEDIA_OFFSET = 14;
        private static final int TAG_ORIGINAL_OFFSET = 15;
        private static final int TAG_USER_OPTIONS = 16;
        private static final int TAG_TOTAL_TIME = 17;
        private static final int TAG_SUB_MEDIA_TYPE = 18;
        private static final int TAG_VIDEO_GYRO_TIME_OFFSET = 19;
        private static final int TAG_WINDOW_CROP_INFO = 20;
        private static final int TAG_EULER = 21;

        private Adapter() {
        }

        public byte[] encode(ExtraMetadata value) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.write(MAGIC);
                field(out, TAG_VERSION, intBytes(value.version));
                string(out, TAG_CAMERA_TYPE, value.cameraType);
                string(out, TAG_SERIAL_NUMBER, value.serialNumber);
                string(out, TAG_FW_VERSION, value.fwVersion);
                field(out, TAG_CREATION_TIME, longBytes(value.creationTime));
                if (value.evoStatusMode != null) {
                    field(out, TAG_EVO_STATUS_MODE, intBytes(value.evoStatusMode.getValue()));
                }
                string(out, TAG_FILTER, value.filter);
                string(out, TAG_BE_FILTER, value.beFilter);
                field(out, TAG_FIRST_FRAME_TIMESTAMP, longBytes(value.firstFrameTimestamp));
                field(out, TAG_FIRST_GPS_TIMESTAMP, longBytes(value.firstGpsTimestamp));
                if (value.hasGps) {
                    field(out, TAG_GPS, doubles(value.gpsLatitude, value.gpsLongitude, value.gpsAltitude));
                }
                if (value.gpsSource != null && !value.gpsSource.isEmpty()) {
                    int[] sources = new int[value.gpsSource.size()];
                    for (int i = 0; i < sources.length; i++) {
                        sources[i] = value.gpsSource.get(i).getValue();
                    }
                    field(out, TAG_GPS_SOURCE, ints(sources));
                }
                string(out, TAG_IP, value.ip);
                string(out, TAG_MEDIA_OFFSET, value.mediaOffset);
                string(out, TAG_ORIGINAL_OFFSET, value.originalOffset);
                if (value.userOptions != null) {
                    List<ExtraUserOptions.OffsetConvertState> states = value.userOptions.offsetConvertStates;
                    int[] values = new int[states == null ? 0 : states.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = states.get(i).getValue();
                    }
                    field(out, TAG_USER_OPTIONS, ints(values));
                }
                field(out, TAG_TOTAL_TIME, intBytes(value.totalTime));
                field(out, TAG_SUB_MEDIA_TYPE, intBytes(value.subMediaType));
                field(out, TAG_VIDEO_GYRO_TIME_OFFSET, longBytes(value.videoGyroTimeOffset));
                WindowCropInfo crop = value.windowCropInfo;
                if (crop != null) {
                    field(out, TAG_WINDOW_CROP_INFO, ints(crop.srcWidth, crop.srcHeight, crop.dstWidth,
                            crop.dstHeight, crop.cropOffsetX, crop.cropOffsetY));
                }
                if (value.hasEuler) {
                    field(out, TAG_EULER, doubles(value.eulerYaw, value.eulerPitch, value.eulerRoll));
                }
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                // Writing to memory does not fail.
                throw new IllegalStateException(e);
            }
        }

        public ExtraMetadata decode(byte[] bytes) throws IOException {
            ExtraMetadata value = new ExtraMetadata();
            if (bytes == null || bytes.length == 0) {
                return value;
            }
            if (bytes.length < MAGIC.length || bytes[0] != MAGIC[0] || bytes[1] != MAGIC[1]
                    || bytes[2] != MAGIC[2] || bytes[3] != MAGIC[3]) {
                throw new IOException("not extra metadata: bad magic");
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, MAGIC.length, bytes.length - MAGIC.length));
            try {
                while (in.available() > 0) {
                    int tag = in.readUnsignedShort();
                    int length = in.readInt();
                    if (length < 0 || length > in.available()) {
                        throw new IOException("extra metadata field " + tag + " is cut short");
                    }
                    byte[] data = new byte[length];
                    in.readFully(data);
                    DataInputStream field = new DataInputStream(new ByteArrayInputStream(data));
                    switch (tag) {
                        case TAG_VERSION:
                            value.version = field.readInt();
                            break;
                        case TAG_CAMERA_TYPE:
                            value.cameraType = utf8(data);
                            break;
                        case TAG_SERIAL_NUMBER:
                            value.serialNumber = utf8(data);
                            break;
                        case TAG_FW_VERSION:
                            value.fwVersion = utf8(data);
                            break;
                        case TAG_CREATION_TIME:
                            value.creationTime = field.readLong();
                            break;
                        case TAG_EVO_STATUS_MODE:
                            value.evoStatusMode = EvoStatusMode.fromValue(field.readInt());
                            break;
                        case TAG_FILTER:
                            value.filter = utf8(data);
                            break;
                        case TAG_BE_FILTER:
                            value.beFilter = utf8(data);
                            break;
                        case TAG_FIRST_FRAME_TIMESTAMP:
                            value.firstFrameTimestamp = field.readLong();
                            break;
                        case TAG_FIRST_GPS_TIMESTAMP:
                            value.firstGpsTimestamp = field.readLong();
                            break;
                        case TAG_GPS:
                            value.hasGps = true;
                            value.gpsLatitude = field.readDouble();
                            value.gpsLongitude = field.readDouble();
                            value.gpsAltitude = field.readDouble();
                            break;
                        case TAG_GPS_SOURCE:
                            value.gpsSource = new ArrayList<>();
                            for (int i = 0; i < length / 4; i++) {
                                GpsSource source = GpsSource.fromValue(field.readInt());
                                if (source != null) {
                                    value.gpsSource.add(source);
                                }
                            }
                            break;
                        case TAG_IP:
                            value.ip = utf8(data);
                            break;
                        case TAG_MEDIA_OFFSET:
                            value.mediaOffset = utf8(data);
                            break;
                        case TAG_ORIGINAL_OFFSET:
                            value.originalOffset = utf8(data);
                            break;
                        case TAG_USER_OPTIONS:
                            value.userOptions = new ExtraUserOptions();
                            for (int i = 0; i < length / 4; i++) {
                                ExtraUserOptions.OffsetConvertState state =
                                        ExtraUserOptions.OffsetConvertState.fromValue(field.readInt());
                                if (state != null) {
                                    value.userOptions.offsetConvertStates.add(state);
                                }
                            }
                            break;
                        case TAG_TOTAL_TIME:
                            value.totalTime = field.readInt();
                            break;
                        case TAG_SUB_MEDIA_TYPE:
                            value.subMediaType = field.readInt();
                            break;
                        case TAG_VIDEO_GYRO_TIME_OFFSET:
                            value.videoGyroTimeOffset = field.readLong();
                            break;
                        case TAG_WINDOW_CROP_INFO:
                            value.windowCropInfo = new WindowCropInfo(field.readInt(), field.readInt(), field.readInt(),
                                    field.readInt(), field.readInt(), field.readInt());
                            break;
                        case TAG_EULER:
                            value.hasEuler = true;
                            value.eulerYaw = field.readDouble();
                            value.eulerPitch = field.readDouble();
                            value.eulerRoll = field.readDouble();
                            break;
                        default:
                            // A field this reader does not know: skipped.
                            break;
                    }
                }
            } catch (EOFException e) {
                throw new IOException("extra metadata is cut short", e);
            }
            return value;
        }

        private static void field(DataOutputStream out, int tag, byte[] data) throws IOException {
            out.writeShort(tag);
            out.writeInt(data.length);
            out.write(data);
        }

        private static void string(DataOutputStream out, int tag, String value) throws IOException {
            if (value != null) {
                field(out, tag, value.getBytes(StandardCharsets.UTF_8));
            }
        }

        private static String utf8(byte[] data) {
            return new String(data, StandardCharsets.UTF_8);
        }

        private static byte[] intBytes(int value) {
            return ints(value);
        }

        private static byte[] ints(int... values) {
            byte[] data = new byte[values.length * 4];
            for (int i = 0; i < values.length; i++) {
                data[i * 4] = (byte) (values[i] >>> 24);
                data[i * 4 + 1] = (byte) (values[i] >>> 16);
                data[i * 4 + 2] = (byte) (values[i] >>> 8);
                data[i * 4 + 3] = (byte) values[i];
            }
            return data;
        }

        private static byte[] longBytes(long value) {
            byte[] data = new byte[8];
            for (int i = 0; i < 8; i++) {
                data[i] = (byte) (value >>> (56 - i * 8));
            }
            return data;
        }

        private static byte[] doubles(double... values) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (double value : values) {
                byte[] data = longBytes(Double.doubleToLongBits(value));
                bytes.write(data, 0, data.length);
            }
            return bytes.toByteArray();
        }
    }
}
