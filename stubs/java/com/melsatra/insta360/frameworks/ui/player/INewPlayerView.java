/*
 * Stand-in for the maker's frameworks library, not served by any registry: the interface of the
 * "new" video player view (edits applied while playing), which the app implements
 * (BaseNewPlayerView), and its data: the play parameters (trim, background music, speed sections,
 * recorded view angles, dashboard, view mode), the recorded view-angle tracks (Record), the speed
 * sections and the view modes (screen ratio and camera limits). Times are source times in
 * milliseconds; -1 means "not set" for the trim bounds.
 */
package com.melsatra.insta360.frameworks.ui.player;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.playstate.StatePoint;

import java.util.ArrayList;
import java.util.List;

public interface INewPlayerView extends IPlayerView {

    /** Units of the dashboard's readings. */
    enum UnitSystem {
        METRIC
    }

    /**
     * A frame shape with the camera limits that go with it. The screen ratio is width to height;
     * the version tells which player generation the mode belongs to (0 = the first).
     */
    class ViewMode {
        private final String mViewModeName;
        private final int mRatioWidth;
        private final int mRatioHeight;
        private final float mMinFov;
        private final float mMaxFov;
        private final float mDefaultFov;
        private final float mMinDistance;
        private final float mMaxDistance;
        private final float mDefaultDistance;
        private final int mVersion;

        public ViewMode(String viewModeName, int ratioWidth, int ratioHeight,
                        float minFov, float maxFov, float defaultFov,
                        float minDistance, float maxDistance, float defaultDistance, int version) {
            mViewModeName = viewModeName;
            mRatioWidth = ratioWidth;
            mRatioHeight = ratioHeight;
            mMinFov = minFov;
            mMaxFov = maxFov;
            mDefaultFov = defaultFov;
            mMinDistance = minDistance;
            mMaxDistance = maxDistance;
            mDefaultDistance = defaultDistance;
            mVersion = version;
        }

        /** The unique name of the mode. */
        public String getViewModeName() {
            return mViewModeName;
        }

        /** {width, height}, for example {16, 9}; a new array each call. */
        public int[] getScreenRatio() {
            return new int[]{mRatioWidth, mRatioHeight};
        }

        public float getMinFov() {
            return mMinFov;
        }

        public float getMaxFov() {
            return mMaxFov;
        }

        public float getDefaultFov() {
            return mDefaultFov;
        }

        public float getMinDistance() {
            return mMinDistance;
        }

        public float getMaxDistance() {
            return mMaxDistance;
        }

        public float getDefaultDistance() {
            return mDefaultDistance;
        }

        public int getVersion() {
            return mVersion;
        }

        @Override
        public String toString() {
            return mViewModeName + " " + mRatioWidth + ":" + mRatioHeight
                    + " fov " + mMinFov + ".." + mMaxFov + " (" + mDefaultFov + ")"
                    + " distance " + mMinDistance + ".." + mMaxDistance + " (" + mDefaultDistance + ")"
                    + " v" + mVersion;
        }
    }

    /** A stretch of the source played at another speed. */
    class SpeedSection {
        private long mStartTime;
        private long mEndTime;
        private float mSpeed = 1;

        public SpeedSection() {
        }

        public long getStartTime() {
            return mStartTime;
        }

        public void setStartTime(long startTime) {
            mStartTime = startTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public void setEndTime(long endTime) {
            mEndTime = endTime;
        }

        public float getSpeed() {
            return mSpeed;
        }

        public void setSpeed(float speed) {
            mSpeed = speed;
        }

        @Override
        public String toString() {
            return "SpeedSection[" + mStartTime + ".." + mEndTime + " x" + mSpeed + "]";
        }
    }

    /**
     * A recorded view-angle track: a pivot point (one point), a smart track or a view finder (a
     * stretch of points). Records sort by start time, then by id.
     */
    class Record implements Comparable<Record> {

        public enum Type {
            PIVOTPOINT, SMARTTRACK, VIEWFINDER
        }

        private final int mId;
        private final Type mType;
        private final String mViewModeName;
        private final List<StatePoint> mPointList;

        public Record(int id, Type type, String viewModeName, List<StatePoint> pointList) {
            mId = id;
            mType = type;
            mViewModeName = viewModeName;
            mPointList = pointList == null ? new ArrayList<>() : pointList;
        }

        public int getId() {
            return mId;
        }

        public Type getType() {
            return mType;
        }

        /** The name of the view mode the record was made in. */
        public String getViewModeName() {
            return mViewModeName;
        }

        /** The points, in time order. */
        public List<StatePoint> getPointList() {
            return mPointList;
        }

        /** The first point, or null when there is none. */
        public StatePoint getFirstPoint() {
            return mPointList.isEmpty() ? null : mPointList.get(0);
        }

        /** The time of the first point (0 without points). */
        public long getStartTime() {
            return mPointList.isEmpty() ? 0 : mPointList.get(0).getTime();
        }

        /** The time of the last point (0 without points); a pivot point starts and ends there. */
        public long getEndTime() {
            return mPointList.isEmpty() ? 0 : mPointList.get(mPointList.size() - 1).getTime();
        }

        @Override
        public int compareTo(Record another) {
            int byTime = Long.compare(getStartTime(), another.getStartTime());
            return byTime != 0 ? byTime : Integer.compare(mId, another.mId);
        }

        @Override
        public String toString() {
            return "Record[" + mId + " " + mType + " " + mViewModeName + " " + getStartTime() + ".." + getEndTime() + "]";
        }
    }

    /** What to play and how; anything left unset is not applied. */
    class PlayerParams {
        private long mTrimStart = -1;
        private long mTrimEnd = -1;
        private String mBgmUrl;
        private long mBgmDuration;
        private long mBgmOffset;
        private float mBgmWeight;
        private List<SpeedSection> mSpeedSectionList;
        private List<Record> mRecordList;
        private ViewMode mViewMode;
        private boolean mMotionBlur;
        private boolean mDrifterOptimize;
        private boolean mDashBoardSet;
        private boolean mDashBoardSpeedOn;
        private boolean mDashBoardElevationOn;
        private boolean mDashBoardDirectionOn;
        private boolean mDashBoardDistanceOn;
        private boolean mDashBoardGradeOn;
        private boolean mDashBoardTrackOn;
        private UnitSystem mDashBoardUnitSystem;

        public PlayerParams() {
        }

        // trim

        /** True when a trim start (0 or later) is set. */
        public boolean containsTrimStartData() {
            return mTrimStart >= 0;
        }

        public long getTrimStart() {
            return mTrimStart;
        }

        public void setTrimStart(long trimStart) {
            mTrimStart = trimStart;
        }

        /** True when a trim end (after 0) is set. */
        public boolean containsTrimEndData() {
            return mTrimEnd > 0;
        }

        public long getTrimEnd() {
            return mTrimEnd;
        }

        public void setTrimEnd(long trimEnd) {
            mTrimEnd = trimEnd;
        }

        // background music

        /** True when a background music is set. */
        public boolean containsBgmData() {
            return mBgmUrl != null && !mBgmUrl.isEmpty();
        }

        public String getBgmUrl() {
            return mBgmUrl;
        }

        public void setBgmUrl(String bgmUrl) {
            mBgmUrl = bgmUrl;
        }

        public long getBgmDuration() {
            return mBgmDuration;
        }

        public void setBgmDuration(long bgmDuration) {
            mBgmDuration = bgmDuration;
        }

        public long getBgmOffset() {
            return mBgmOffset;
        }

        public void setBgmOffset(long bgmOffset) {
            mBgmOffset = bgmOffset;
        }

        /** The music's share of the sound, from 0 to 1. */
        public float getBgmWeight() {
            return mBgmWeight;
        }

        public void setBgmWeight(float bgmWeight) {
            mBgmWeight = bgmWeight;
        }

        // speed, records, view mode

        public List<SpeedSection> getSpeedSectionList() {
            return mSpeedSectionList;
        }

        public void setSpeedSectionList(List<SpeedSection> speedSectionList) {
            mSpeedSectionList = speedSectionList;
        }

        /** True when a record list (possibly empty) is set. */
        public boolean containsRecordListData() {
            return mRecordList != null;
        }

        public List<Record> getRecordList() {
            return mRecordList;
        }

        public void setRecordList(List<Record> recordList) {
            mRecordList = recordList;
        }

        public boolean containsViewModeData() {
            return mViewMode != null;
        }

        public ViewMode getViewMode() {
            return mViewMode;
        }

        public void setViewMode(ViewMode viewMode) {
            mViewMode = viewMode;
        }

        public void setMotionBlur(boolean motionBlur) {
            mMotionBlur = motionBlur;
        }

        public void setDrifterOptimize(boolean drifterOptimize) {
            mDrifterOptimize = drifterOptimize;
        }

        // dashboard

        /** True once any dashboard setting is given (the GPS track is then loaded). */
        public boolean containsDashBoardData() {
            return mDashBoardSet;
        }

        public boolean isDashBoardSpeedOn() {
            return mDashBoardSpeedOn;
        }

        public void setDashBoardSpeedOn(boolean on) {
            mDashBoardSet = true;
            mDashBoardSpeedOn = on;
        }

        public boolean isDashBoardElevationOn() {
            return mDashBoardElevationOn;
        }

        public void setDashBoardElevationOn(boolean on) {
            mDashBoardSet = true;
            mDashBoardElevationOn = on;
        }

        public boolean isDashBoardDirectionOn() {
            return mDashBoardDirectionOn;
        }

        public void setDashBoardDirectionOn(boolean on) {
            mDashBoardSet = true;
            mDashBoardDirectionOn = on;
        }

        public boolean isDashBoardDistanceOn() {
            return mDashBoardDistanceOn;
        }

        public void setDashBoardDistanceOn(boolean on) {
            mDashBoardSet = true;
            mDashBoardDistanceOn = on;
        }

        public boolean isDashBoardGradeOn() {
            return mDashBoardGradeOn;
        }

        public void setDashBoardGradeOn(boolean on) {
            mDashBoardSet = true;
            mDashBoardGradeOn = on;
        }

        public boolean isDashBoardTrackOn() {
            return mDashBoardTrackOn;
        }

        public void setDashBoardTrackOn(boolean on) {
            mDashBoardSet = true;
            mDashBoardTrackOn = on;
        }

        public UnitSystem getDashBoardUnitSystem() {
            return mDashBoardUnitSystem;
        }

        public void setDashBoardUnitSystem(UnitSystem unitSystem) {
            mDashBoardSet = true;
            mDashBoardUnitSystem = unitSystem;
        }

        @Override
        public String toString() {
            return "PlayerParams[trim " + mTrimStart + ".." + mTrimEnd + ", bgm " + mBgmUrl
                    + ", speed " + mSpeedSectionList + ", records " + mRecordList + ", viewMode "
                    + (mViewMode == null ? null : mViewMode.getViewModeName()) + ", motionBlur " + mMotionBlur
                    + ", drifterOptimize " + mDrifterOptimize + "]";
        }
    }

    /** Plays the work with these parameters. */
    void playWork(IWork work, PlayerParams playerParams);

    /** The view states to pass through while playing the work, from the recorded tracks. */
    List<PlayState> getPlayStateList(IWork work);
}
