/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: what image and video sources share (see SourceFactory).
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;

public abstract class FileSource implements ISource {

    private final String mPath;
    private final SOURCE_TYPE mType;
    private final int mWidth;
    private final int mHeight;
    private final String mComment;
    private volatile String mOffset;

    FileSource(String path, SOURCE_TYPE type, int width, int height, String comment, String offset) {
        mPath = path;
        mType = type;
        mWidth = width;
        mHeight = height;
        mComment = comment;
        mOffset = offset;
    }

    /** Stand-in plumbing: the file path, URL or stream name the source was made from. */
    public String getPath() {
        return mPath;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public SOURCE_TYPE getType() {
        return mType;
    }

    @Override
    public boolean hasOffset() {
        return !TextUtils.isEmpty(mOffset);
    }

    @Override
    public String getOffset() {
        return mOffset;
    }

    @Override
    public void updateOffset(String offset) {
        mOffset = offset;
    }

    @Override
    public String getComment() {
        return mComment;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mPath + ", " + mType + ", " + mWidth + "x" + mHeight
                + ", offset=" + mOffset + "}";
    }
}
