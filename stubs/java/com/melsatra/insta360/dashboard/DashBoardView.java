/*
 * Stand-in for the maker's dashboard library (com.melsatra.insta360.dashboard), not served by any
 * registry: the overlay that shows a video's GPS data at the playing time: speed, elevation,
 * direction, distance travelled, slope, and the track with the current position. The maker's
 * styled gauges are not copied; this view works the values out of the samples and draws them as
 * plain text rows (bottom left) and a track line (top right). Called members only.
 *
 * The view is laid out at a natural size for the screen ratio (getViewSize; long side 1920 px) and
 * the player scales it to its own size. Samples: GpsData; speed in m/s, elevation from the
 * geoid-undulation field (where the app stores the altitude), course in degrees. Metric shows
 * km/h, m, km; imperial mph, ft, mi.
 */
package com.melsatra.insta360.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.melsatra.extradata.protobuf.GpsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DashBoardView extends View {

    private static final int NATURAL_LONG_SIDE = 1920;
    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public enum ScreenRatio {
        Ratio16X9(16, 9),
        Ratio1X1(1, 1),
        Ratio9X16(9, 16);

        private final int mWidth;
        private final int mHeight;

        ScreenRatio(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mSpeedEnable;
    private boolean mElevationEnable;
    private boolean mDirectionEnable;
    private boolean mDistanceEnable;
    private boolean mSlopeEnable;
    private boolean mTrackEnable;
    private String mElevationTitle = "Elevation";
    private String mSlopeTitle = "Slope";
    private boolean mMetric = true;
    private ScreenRatio mScreenRatio = ScreenRatio.Ratio9X16;

    private final List<GpsData> mSamples = new ArrayList<>();
    /** Metres travelled from the first sample to each sample. */
    private double[] mDistances = new double[0];
    private int mCurrent = -1;
    private double mSlopePercent;

    public DashBoardView(Context context) {
        super(context);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setShadowLayer(4, 0, 0, Color.BLACK);
        mTrackPaint.setColor(Color.WHITE);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(4);
        mDotPaint.setColor(Color.RED);
        setWillNotDraw(false);
    }

    // region settings

    public void setSpeedViewEnable(boolean enable) {
        mSpeedEnable = enable;
        invalidate();
    }

    public void setElevationViewEnable(boolean enable) {
        mElevationEnable = enable;
        invalidate();
    }

    public void setDirectionViewEnable(boolean enable) {
        mDirectionEnable = enable;
        invalidate();
    }

    public void setDistanceViewEnable(boolean enable) {
        mDistanceEnable = enable;
        invalidate();
    }

    public void setSlopeViewEnable(boolean enable) {
        mSlopeEnable = enable;
        invalidate();
    }

    public void setTrackViewEnable(boolean enable) {
        mTrackEnable = enable;
        invalidate();
    }

    public void setElevationTitleText(String title) {
        mElevationTitle = title;
        invalidate();
    }

    public void setSlopeTitleText(String title) {
        mSlopeTitle = title;
        invalidate();
    }

    /** true: metric units; false: imperial. */
    public void setUnitSystem(boolean metric) {
        mMetric = metric;
        invalidate();
    }

    public void setScreenRatio(ScreenRatio screenRatio) {
        if (screenRatio != null) {
            mScreenRatio = screenRatio;
            requestLayout();
            invalidate();
        }
    }

    /** The natural size {width, height} for a screen ratio {w, h}: long side 1920 px. */
    public int[] getViewSize(int[] ratio) {
        int w = mScreenRatio.mWidth;
        int h = mScreenRatio.mHeight;
        if (ratio != null && ratio.length == 2 && ratio[0] > 0 && ratio[1] > 0) {
            w = ratio[0];
            h = ratio[1];
        }
        if (w >= h) {
            return new int[]{NATURAL_LONG_SIDE, Math.max(1, NATURAL_LONG_SIDE * h / w)};
        }
        return new int[]{Math.max(1, NATURAL_LONG_SIDE * w / h), NATURAL_LONG_SIDE};
    }

    // endregion

    // region data

    /** The samples to show: the valid ones with a UTC time in [startTime, endTime] (ms), in time order. */
    public void initData(List<GpsData> gpsDataList, long startTime, long endTime) {
        mSamples.clear();
        if (gpsDataList != null) {
            for (GpsData data : gpsDataList) {
                if (data != null && data.isVaild() && data.getUTCTimeMs() >= startTime && data.getUTCTimeMs() <= endTime) {
                    mSamples.add(data);
                }
            }
        }
        mSamples.sort((a, b) -> Long.compare(a.getUTCTimeMs(), b.getUTCTimeMs()));
        mDistances = new double[mSamples.size()];
        for (int i = 1; i < mSamples.size(); i++) {
            mDistances[i] = mDistances[i - 1] + metres(mSamples.get(i - 1), mSamples.get(i));
        }
        mCurrent = mSamples.isEmpty() ? -1 : 0;
        mSlopePercent = 0;
        invalidate();
    }

    /** Shows the values at UTC time (ms): the last sample at or before it. */
    public void updateView(long time, boolean force) {
        int index = -1;
        int low = 0;
        int high = mSamples.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (mSamples.get(mid).getUTCTimeMs() <= time) {
                index = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        if (index < 0 && !mSamples.isEmpty()) {
            index = 0;
        }
        if (index == mCurrent && !force) {
            return;
        }
        mCurrent = index;
        mSlopePercent = slopeAt(index);
        invalidate();
    }

    /** Rise over run (%) from the nearest earlier sample at least 1 m away; 0 if there is none. */
    private double slopeAt(int index) {
        if (index <= 0) {
            return 0;
        }
        for (int i = index - 1; i >= 0; i--) {
            double run = mDistances[index] - mDistances[i];
            if (run >= 1) {
                double rise = mSamples.get(index).getGeoidUndulation() - mSamples.get(i).getGeoidUndulation();
                return rise / run * 100;
            }
        }
        return 0;
    }

    private static double metres(GpsData a, GpsData b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // endregion

    // region drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurrent < 0 || mCurrent >= mSamples.size()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float textSize = Math.max(12, Math.min(width, height) / 18f);
        mTextPaint.setTextSize(textSize);
        GpsData sample = mSamples.get(mCurrent);

        List<String> rows = new ArrayList<>();
        if (mSpeedEnable) {
            double speed = sample.getGroundSpeed() * (mMetric ? 3.6 : 2.2369363);
            rows.add(String.format(Locale.US, "Speed %.1f %s", speed, mMetric ? "km/h" : "mph"));
        }
        if (mElevationEnable) {
            double elevation = sample.getGeoidUndulation() * (mMetric ? 1 : 3.2808399);
            rows.add(String.format(Locale.US, "%s %.0f %s", mElevationTitle, elevation, mMetric ? "m" : "ft"));
        }
        if (mDirectionEnable) {
            double course = ((sample.getGroundCrouse() % 360) + 360) % 360;
            rows.add(String.format(Locale.US, "Direction %.0f\u00b0 %s", course, COMPASS[(int) Math.round(course / 45) % 8]));
        }
        if (mDistanceEnable) {
            double distance = mDistances[mCurrent] / (mMetric ? 1000 : 1609.344);
            rows.add(String.format(Locale.US, "Distance %.2f %s", distance, mMetric ? "km" : "mi"));
        }
        if (mSlopeEnable) {
            rows.add(String.format(Locale.US, "%s %.1f %%", mSlopeTitle, mSlopePercent));
        }
        float y = height - textSize * 0.8f;
        for (int i = rows.size() - 1; i >= 0; i--) {
            canvas.drawText(rows.get(i), textSize, y, mTextPaint);
            y -= textSize * 1.3f;
        }

        if (mTrackEnable && mSamples.size() > 1) {
            drawTrack(canvas, width, height);
        }
    }

    /** The whole track in a square box at the top right, north up, with the current position. */
    private void drawTrack(Canvas canvas, int width, int height) {
        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;
        for (GpsData data : mSamples) {
            minLat = Math.min(minLat, data.getLatitude());
            maxLat = Math.max(maxLat, data.getLatitude());
            minLng = Math.min(minLng, data.getLongitude());
            maxLng = Math.max(maxLng, data.getLongitude());
        }
        double lngScale = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        double spanX = Math.max((maxLng - minLng) * lngScale, 1e-9);
        double spanY = Math.max(maxLat - minLat, 1e-9);
        double span = Math.max(spanX, spanY);
        float box = Math.min(width, height) / 4f;
        float left = width - box - box / 8;
        float top = box / 8;

        Path path = new Path();
        float currentX = 0;
        float currentY = 0;
        for (int i = 0; i < mSamples.size(); i++) {
            GpsData data = mSamples.get(i);
            float x = left + (float) (((data.getLongitude() - minLng) * lngScale) / span * box);
            float y = top + box - (float) ((data.getLatitude() - minLat) / span * box);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i == mCurrent) {
                currentX = x;
                currentY = y;
            }
        }
        canvas.drawPath(path, mTrackPaint);
        canvas.drawCircle(currentX, currentY, Math.max(4, box / 30), mDotPaint);
    }

    // endregion
}
