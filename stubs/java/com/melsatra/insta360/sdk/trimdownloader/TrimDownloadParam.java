/*
 * Stand-in for the maker's SDK (com.melsatra.insta360.sdk), not served by any registry: what a
 * trim download fetches (see TrimDownloader). Called members only.
 */
package com.melsatra.insta360.sdk.trimdownloader;

import java.util.ArrayList;
import java.util.List;

public class TrimDownloadParam {

    final List<String> mOriginPaths;
    final List<String> mExportPaths;
    final long mStartTime;
    final long mEndTime;
    final TrimDownloader.TrimDownloadCallback mCallback;

    private TrimDownloadParam(Builder builder) {
        mOriginPaths = new ArrayList<>(builder.mOriginPaths);
        mExportPaths = new ArrayList<>(builder.mExportPaths);
        mStartTime = builder.mStartTime;
        mEndTime = builder.mEndTime;
        mCallback = builder.mCallback;
    }

    public static class Builder {
        private final List<String> mOriginPaths;
        private final List<String> mExportPaths;
        private long mStartTime;
        private long mEndTime = -1;
        private TrimDownloader.TrimDownloadCallback mCallback;

        /** originPaths: the files (camera URLs or paths); exportPaths: where each one goes. */
        public Builder(ArrayList<String> originPaths, ArrayList<String> exportPaths) {
            mOriginPaths = originPaths == null ? new ArrayList<>() : new ArrayList<>(originPaths);
            mExportPaths = exportPaths == null ? new ArrayList<>() : new ArrayList<>(exportPaths);
        }

        /** Milliseconds into the video. */
        public Builder startTime(long startTime) {
            mStartTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            mEndTime = endTime;
            return this;
        }

        public Builder callback(TrimDownloader.TrimDownloadCallback callback) {
            mCallback = callback;
            return this;
        }

        public TrimDownloadParam build() {
            return new TrimDownloadParam(this);
        }
    }
}
