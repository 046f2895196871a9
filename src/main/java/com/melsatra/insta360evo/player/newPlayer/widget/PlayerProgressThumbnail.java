/*
 * Draws a horizontally scrolling strip of video thumbnails and turns touch drags and flings into
 * scroll distances reported through Callback, which also maps pixel offsets to video time and
 * back. For each visible tile, onDraw shows a cached bitmap or a placeholder and starts any
 * missing work. ThumbnailCapture writes a frame of the source second to a jpg in a per-file cache
 * folder, and its result fills mPicUrlCache. The next draw hands that path and the Callback's
 * render parameters to OffscreenRender, whose bitmap is posted back into mBitmapCache. init must
 * run before anything draws, and release tears the pipeline down.
 */
package com.melsatra.insta360evo.player.newPlayer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.progressbar.OffscreenRender;
import com.melsatra.insta360.progressbar.ThumbnailCapture;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerProgressThumbnail extends View {
    private static final Logger sLogger = Logger.getLogger(PlayerProgressThumbnail.class);

    /**
     * Spacing in ms between queued captures handled by mCaptureRunnable, which serves non-local
     * sources.
     */
    private static final int DEFAULT_CAPTURE_DELAY_TIME = 3000; // ms
    /**
     * Short wait after a finger lift in the drag state before the state returns to ideal; onFling
     * cancels it when the lift turns into a fling.
     */
    private static final int CHANGE_SCROLL_STATE_DELAY = 5; // ms
    /**
     * Side length in px of each square tile. It is also the step between tiles in onDraw and the
     * divisor that turns pixel offsets into tile positions.
     */
    static final int DEFAULT_IMAGE_WIDTH = FrameworksSystemUtils.dp2px(48);

    private OffscreenRender mOffscreenRender;
    private ThumbnailCapture mThumbnailCapture;

    private Callback mCallback;

    private String mProgressCacheDir;
    private boolean mCanDraw = false;

    private Paint mPaint;

    private Drawable mEmptyThumbDrawable;
    private long mDuration;
    /**
     * Scroll position in px. onDraw subtracts mHeaderWidth from it, so the point at this position
     * sits mHeaderWidth px from the strip's left edge.
     */
    int mCurrentPos;

    /**
     * Half of the shorter screen side; the strip is filled up to twice this width.
     */
    int mHeaderWidth;

    private ValueAnimator mFlingAnimation;

    private boolean mShowThumbnail = true;
    private boolean mIsLocalFile = true;
    private boolean mApplyAntiShake = false;
    private String[] mInputFilePath;
    /**
     * Milliseconds of video covered by one tile; dividing a time by it gives the tile position
     * used as the bitmap cache key.
     */
    private float mPeerDuration = 1000;

    private GestureDetector mGestureDetector;
    /**
     * Play time of the fling animation at its previous update, so each update scrolls only by the
     * time elapsed since then.
     */
    private long mAnimationTime;

    Handler mHandler = new Handler();
    /**
     * Video times in ms waiting for a delayed capture. onDraw empties it on each pass, so only
     * requests from the latest draw remain.
     */
    private List<Long> mCachedCaptureRequest = Collections.synchronizedList(new ArrayList<Long>());

    // 当前界面中缩略图 url 缓存 第几秒 --》url
    private Map<Integer, String> mPicUrlCache = Collections.synchronizedMap(new HashMap<Integer, String>());
    // bitmap 缓存
    LruCache<Integer, Bitmap> mBitmapCache;
    /**
     * Bitmaps moved out of mBitmapCache by updateView(true). They are drawn while their
     * replacements render, and each entry is dropped when OffscreenRender delivers a new bitmap
     * for that position.
     */
    Map<Integer, Bitmap> mExpiredBitmaps;

    private PlayerProgressThumbnail.Callback.ScrollState mCurrentState = PlayerProgressThumbnail.Callback.ScrollState.ideal;
    /**
     * Source seconds with a capture in flight. It stops duplicate captures and lets onDraw cancel
     * those that scrolled away; entries leave on any capture result.
     */
    private List<Integer> mCapturingList = Collections.synchronizedList(new ArrayList<Integer>());

    private boolean mIsInit = false;

    // 源文件类型
    public enum SourceType {
        evo_pano,
        evo_3d,//3d模式
        one_pano//one 全景模式
    }

    /**
     * 渲染回调类
     * 获得 fov、distance、四元数
     */
    public interface Callback {

        /**
         * Called for a tile's time once its captured image exists; a null result skips the
         * offscreen render for that draw.
         */
        ProgressRenderParam getProgressRenderParam(long time);

        int getPosition(long time);

        /**
         * Maps a pixel offset (mCurrentPos minus mHeaderWidth, possibly negative) to the video
         * time at the strip's left edge.
         */
        long getTime(int pos);

        // 根据时间戳获取正在播放的视频时间
        // render timestamp -> takephoto time
        long getSrcTime(long timestamp);

        /**
         * 拖动后移动的距离 单位：px
         *
         * @param distance 距离
         */
        void onScroll(int distance);

        /**
         * Called on every state change, including each return to ideal.
         */
        void onScrollStateChange(ScrollState currentState);

        /**
         * 当前拖动状态
         * 惯性拖动 手指拖动 不拖动
         */
        enum ScrollState {
            ideal, drag, fling
        }
    }

    public PlayerProgressThumbnail(Context context) {
        this(context, null);
    }

    public PlayerProgressThumbnail(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressThumbnail(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initView();
    }

    /**
     * Builds a fresh capture and render pipeline, releasing any previous one first. Drawing is
     * enabled only if the first input path ends in a file name with a non-empty base name before
     * an extension. For example, ".../VID_01.insv" gives a cache folder of storage path +
     * progress-thumbnail dir + "VID_01/". On an early return the new capture objects exist but
     * mCanDraw stays false, so onDraw draws nothing.
     */
    public void init(long duration, float peerDuration, String[] inputFilePath, boolean isLocalFile, boolean applyAntiShake, SourceType sourceType) {
        if (mIsInit) {
            release();
        }

        mThumbnailCapture = new ThumbnailCapture(getContext(), 1);
        mOffscreenRender = new OffscreenRender(getContext());
        mIsInit = true;
        mOffscreenRender.setWidth(96);
        mOffscreenRender.setHeight(96);

        mThumbnailCapture.setWidth(300);
        mThumbnailCapture.setHeight(150);
        // A capture result for a source second either stores its image path, which lets the next
        // draw render it, or is dropped. In both cases the second leaves mCapturingList, so a
        // later draw can request it again.
        mThumbnailCapture.addCallback(new ThumbnailCapture.Callback() {
            @Override
            public void onResult(String[] filePaths, int index, long usedTime, String picUrl, boolean success) {
                if(success){
                    mPicUrlCache.put(index, picUrl);
                    mCapturingList.remove(Integer.valueOf(index));
                    invalidate();
                } else {
                    mCapturingList.remove(Integer.valueOf(index));
                }
            }
        });
        // Rendered bitmaps are handled in a task posted to mHandler. Only state 0 is kept, and
        // only if the position still lies near the visible range. Example with a 144 px tile,
        // mHeaderWidth 540 and mCurrentPos 1000: start = 460/144 - 1 = 2 and end = 1540/144 + 1 =
        // 11, so positions 1 through 12 are cached. Whether or not the new bitmap is cached, the
        // stale bitmap for that position is dropped from mExpiredBitmaps.
        mOffscreenRender.addCallback(new OffscreenRender.Callback() {
            @Override
            public void onResult(final int position, String picPath, final int state, final Bitmap bitmap) {
                if (bitmap != null) {
                    mHandler.post(() -> {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (state == 0) {
                                int start = ((mCurrentPos - mHeaderWidth) / DEFAULT_IMAGE_WIDTH) - 1;
                                int end = ((mCurrentPos + mHeaderWidth) / DEFAULT_IMAGE_WIDTH) + 1;
                                if(mExpiredBitmaps != null){
                                    mExpiredBitmaps.remove(position);
                                }
                                if (position >= start - 1 && position <= end + 1) {
                                    mBitmapCache.put(position, bitmap);
                                    invalidate();
                                }
                            }
                        }
                    });
                }
            }
        });

        mDuration = duration;
        mPeerDuration = peerDuration;
        mApplyAntiShake = applyAntiShake;
        if (sourceType == SourceType.evo_3d) {
            mThumbnailCapture.setSourceType(2);
            mThumbnailCapture.setEnableDirectional(true);
        } else if (sourceType == SourceType.evo_pano) {
            mThumbnailCapture.setSourceType(1);
        }else if (sourceType == SourceType.one_pano){
            mThumbnailCapture.setSourceType(0);
        }

        if (inputFilePath == null || inputFilePath.length < 1) {
            sLogger.e("inputFile is empty");
            return;
        }
        if (TextUtils.isEmpty(inputFilePath[0])) {
            sLogger.e("inputFile is empty");
            return;
        }
        mIsLocalFile = isLocalFile;

        String file = inputFilePath[0];
        String[] pieces = file.split("/");
        if (pieces == null || pieces.length == 0) {
            sLogger.e("inputFile is illegal. file = " + file);
            return;
        }

        String fileName = pieces[pieces.length - 1];
        if (fileName.lastIndexOf(".") < 0) {
            sLogger.e("inputFile is illegal. file = " + file);
            return;
        }
        String idFromFile = fileName.substring(0, fileName.lastIndexOf("."));
        if (TextUtils.isEmpty(idFromFile)) {
            sLogger.e("inputFile is illegal. file = " + file);
            return;
        }

        mInputFilePath = inputFilePath;
        // 缩略图缓存文件夹
        mProgressCacheDir = FrameworksSystemUtils.getCurrentStoragePath() + EvoAppConstants.Constants.DIR_MAIN_CACHE_PROGRESS_THUMBNAIL + idFromFile + "/";
        File cachedDir = new File(mProgressCacheDir);
        if (!cachedDir.exists()) {
            cachedDir.mkdirs();
        }

        // Resets the strip to its start; mIsInit was already set above, right after the pipeline
        // objects were created.
        mCurrentPos = 0;
        invalidate();
        mCanDraw = true;
        mIsInit = true;
    }

    public void updateProgress(int progress) {
        mCurrentPos = progress;
        invalidate();
    }

    /**
     * With refresh, moves every cached bitmap into mExpiredBitmaps and empties the cache. Each
     * visible tile then keeps showing its old image while drawBitmap requests a new render.
     */
    public void updateView(boolean refresh) {
        if (refresh) {
            mExpiredBitmaps = mBitmapCache.snapshot();
            mBitmapCache.evictAll();
        }
        invalidate();
    }

    public void hideThumbnail() {
        mShowThumbnail = false;
        invalidate();
    }

    public void showThumbnail() {
        mShowThumbnail = true;
        invalidate();
    }

    public void setCallback(PlayerProgressThumbnail.Callback callback) {
        mCallback = callback;
    }

    /**
     * Does nothing unless init ran. Fields are nulled and caches cleared at once, while the
     * capture and render objects are kept in locals so they can still be shut down after the
     * fields are gone. On the main thread the shutdown runs on a new thread; elsewhere it runs in
     * the calling thread.
     */
    public void release() {
        if (!mIsInit) {
            return;
        }

        mIsInit = false;
        mCanDraw = false;

        ThumbnailCapture thumbnailCapture = mThumbnailCapture;
        thumbnailCapture.cancel();
        mThumbnailCapture = null;

        OffscreenRender offscreenRender = mOffscreenRender;
        offscreenRender.cancel();
        mOffscreenRender = null;

        mCachedCaptureRequest.clear();
        mBitmapCache.evictAll();
        mExpiredBitmaps = null;
        mPicUrlCache.clear();
        mCapturingList.clear();

        // Drops queued capture batches, the pending return to ideal and any bitmap deliveries
        // posted by the render callback.
        mHandler.removeCallbacksAndMessages(null);

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(() -> {
                thumbnailCapture.shutdown();

                offscreenRender.cancel();
                offscreenRender.shutdown();
            }).start();
        } else {
            thumbnailCapture.shutdown();

            offscreenRender.cancel();
            offscreenRender.shutdown();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ideal state is posted, not set, before the detector sees this event. If the lift is
        // a fling, onFling is called while the detector handles this same ACTION_UP and removes
        // the post first. Otherwise the state returns to ideal after 5 ms.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCurrentState == PlayerProgressThumbnail.Callback.ScrollState.drag) {
                mHandler.postDelayed(mChangeScrollStateRunnable, CHANGE_SCROLL_STATE_DELAY);
            }
        }
        mGestureDetector.onTouchEvent(event);
        // Consumes every event so the detector receives the whole gesture even though onDown
        // returns false.
        return true;
    }

    @Override
    public void invalidate() {
        // Lets invalidate be called from any thread; off the main thread it posts the redraw
        // instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.invalidate();
        } else {
            super.postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCanDraw) {
            return;
        }

        // Offset in px of the strip's left edge. Example with a 144 px tile: nowOffset 500 gives
        // startX = -(500 % 144) = -68, so the first tile is partly off screen. nowOffset -200
        // gives startX 200 and time 0, leaving the area before the video start empty.
        int nowOffset = mCurrentPos - mHeaderWidth;
        long time = mCallback.getTime(nowOffset);
        double timeValue = time;
        int startX = -(nowOffset % DEFAULT_IMAGE_WIDTH);
        if (nowOffset < 0) {
            startX = -nowOffset;
            timeValue = 0D;
        }

        // Drops queued requests from the previous draw; the tiles drawn below re-queue whatever
        // they still need.
        if (!mCachedCaptureRequest.isEmpty()) {
            mCachedCaptureRequest.clear();
        }

        // 缩略图 x 坐标
        for (; startX < mHeaderWidth * 2; startX += DEFAULT_IMAGE_WIDTH) {
            // 绘制缩略图
            drawBitmap(canvas, timeValue, startX);

            // 当前缩略图展示的视频时间 毫秒
            timeValue += mPeerDuration;

            // 当视频时间超过视频结束时间
            if (timeValue - mDuration >= -0.001) {
                // Stops once the next tile would start at or past mDuration, allowing 0.001 ms for
                // floating-point error.
                break;
            }
        }

        // Source seconds spanned by the visible tiles plus one extra. A zero end falls back to the
        // whole duration in seconds.
        int startSrcTime = (int) (mCallback.getSrcTime(time) / 1000);
        int endSrcTime = (int) (mCallback.getSrcTime((long) (time + ((mHeaderWidth * 2 / DEFAULT_IMAGE_WIDTH) + 1) * mPeerDuration)) / 1000);
        if (endSrcTime == 0 && endSrcTime <= startSrcTime) {
            endSrcTime = (int) (mDuration / 1000);
        }
        List<Integer> cancelList = new ArrayList<>();
        // Holds the list's lock while iterating. Captures more than one second outside the visible
        // range are cancelled by their ms time and forgotten, so they can be requested again
        // later.
        synchronized (mCapturingList) {
            // 取消可见范围外的截图任务
            for (Integer c : mCapturingList) {
                if (c < startSrcTime - 1 || c > endSrcTime + 1) {
                    cancelList.add(c);
                    mThumbnailCapture.cancel(c * 1000);
                }
            }
            if(!cancelList.isEmpty()){
                mCapturingList.removeAll(cancelList);
            }
        }
    }

    private void initView() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mPaint = new Paint();
        mEmptyThumbDrawable = getResources().getDrawable(R.drawable.ic_player_new_progress_bar_none_preview);

        mHeaderWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;

        // bitmap 缓存 容量是可见bitmap数量 + 3
        mBitmapCache = new LruCache<>((mHeaderWidth * 2 / DEFAULT_IMAGE_WIDTH) + 3);

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling pauses the animation and returns the state to ideal;
                // onDown returns false either way.
                if (mFlingAnimation != null && mFlingAnimation.isRunning() && mCallback != null) {
                    changeScrollState(PlayerProgressThumbnail.Callback.ScrollState.ideal);
                    mFlingAnimation.pause();
                }

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mCallback == null) {
                    return false;
                }

                // The first scroll of a gesture switches from ideal to drag. distanceX, positive
                // when the finger moves left, goes to the Callback unchanged as px.
                if (mCurrentState == PlayerProgressThumbnail.Callback.ScrollState.ideal) {
                    changeScrollState(PlayerProgressThumbnail.Callback.ScrollState.drag);
                }
                mCallback.onScroll((int) distanceX);
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Removes the pending return to ideal posted on finger lift; only a fling that
                // follows a drag animates.
                mHandler.removeCallbacks(mChangeScrollStateRunnable);
                if (mCurrentState == PlayerProgressThumbnail.Callback.ScrollState.drag) {
                    changeScrollState(PlayerProgressThumbnail.Callback.ScrollState.fling);
                    mFlingAnimation = ValueAnimator.ofFloat(velocityX, 0);
                    // Animates the velocity in px/s down to 0 over |v| / 10 * 1.5 ms; for example,
                    // 2000 px/s runs for 300 ms.
                    mFlingAnimation.setDuration((long) ((Math.abs(velocityX) / 10) * 1.5));
                    mFlingAnimation.setInterpolator(new DecelerateInterpolator());
                    mFlingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator decayAnimator) {
                            long currentPlayTime = decayAnimator.getCurrentPlayTime();
                            // Distance for this frame is elapsed ms times current velocity / 1000,
                            // negated to match onScroll's sign; 16 ms at 2000 px/s gives -32 px.
                            int dx = (int) -(((float) (currentPlayTime - mAnimationTime)) * ((float) (decayAnimator.getAnimatedValue())) / 1000);
                            mAnimationTime = currentPlayTime;
                            mCallback.onScroll(dx);

                            // The last update reports 0, which ends the fling in ideal. A paused
                            // fling stays paused in the state set by onDown.
                            if ((float) (decayAnimator.getAnimatedValue()) == 0.0f) {
                                changeScrollState(PlayerProgressThumbnail.Callback.ScrollState.ideal);
                            }
                        }
                    });
                    // Reset so the first update measures from the animation start.
                    mAnimationTime = 0;
                    mFlingAnimation.start();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Draws one tile and, when it needs a new image, starts the work. position is the tile index
     * derived from video time, and srcTime is the source second from Callback.getSrcTime, which
     * keys captures and image paths. A bitmap from mExpiredBitmaps is drawn but still
     * re-requested. While thumbnails are hidden, every tile shows the placeholder and nothing is
     * requested.
     */
    private void drawBitmap(Canvas canvas, double timeValue, int startX) {
        if (mCallback == null) {
            return;
        }
        int srcTime = (int) (mCallback.getSrcTime((long) timeValue) / 1000); //源视频时间 秒
        // 第几个缩略图
        int position = (int) (timeValue / mPeerDuration);
        // 获取bitmap
        Bitmap bitmap = mBitmapCache.get(position);
        boolean isExpired = false;

        if (bitmap == null && mExpiredBitmaps != null) {
            bitmap = mExpiredBitmaps.get(position);
            isExpired = true;
        }

        //缓存中有 展示缓存图
        if (bitmap != null && mShowThumbnail) {
            canvas.drawBitmap(bitmap, null, new Rect(startX, 0, startX + DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_WIDTH), mPaint);
        } else {
            //取缓存 展示默认图
            mEmptyThumbDrawable.setBounds(startX, 0, startX + DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_WIDTH);
            mEmptyThumbDrawable.draw(canvas);
        }

        //如果没有bitmap或者 bitmap是过期 更新
        if (mShowThumbnail && (bitmap == null || isExpired)) {
            renderBitmap(srcTime, position, timeValue);
        }
    }


    /**
     * Without an image for the second, a capture is requested: directly for local files and queued
     * for others. With one, OffscreenRender renders it at this tile position using the view
     * parameters for the tile's time.
     */
    private void renderBitmap(int srcTime, int position, double timeValue) {
        // url 不存在
        if (TextUtils.isEmpty(mPicUrlCache.get(srcTime))) {
            // 截取缩略图
            loadThumbCapture(srcTime, position, (long) timeValue, !mIsLocalFile);
        } else {
            // 绘制 bitmap
            ProgressRenderParam progressRenderParam = mCallback.getProgressRenderParam((long) timeValue);
            if (progressRenderParam != null) {
                mOffscreenRender.render(position, mPicUrlCache.get(srcTime), progressRenderParam.getFov(), progressRenderParam.getDistance(),
                        progressRenderParam.getRenderQuaternion(), progressRenderParam.getLayer0Quaternion(), progressRenderParam.getLayer1Quaternion());
            }
        }
    }

    private void changeScrollState(PlayerProgressThumbnail.Callback.ScrollState scrollState) {
        mCurrentState = scrollState;
        if (mCallback != null) {
            mCallback.onScrollStateChange(mCurrentState);
        }
    }

    /**
     * Handles one queued request per run, 3 s apart, while the queue is non-empty; a time of 0 is
     * dropped without capturing. Each request becomes a direct capture, mapped to a source second
     * through the Callback when one is set.
     */
    private Runnable mCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mCachedCaptureRequest) {
                if (mCachedCaptureRequest == null) {
                    return;
                }

                if (mCachedCaptureRequest.isEmpty()) {
                    return;
                }

                long remove = mCachedCaptureRequest.remove(0);
                if (remove != 0) {
                    long srcTime = mCallback != null ? mCallback.getSrcTime(remove) : remove;
                    loadThumbCapture((int) (srcTime / 1000), (int) (remove / mPeerDuration), remove, false);
                }
                if (!mCachedCaptureRequest.isEmpty()) {
                    mHandler.postDelayed(this, DEFAULT_CAPTURE_DELAY_TIME);
                }
            }
        }
    };

    /**
     * Direct mode captures the source second to "<cache dir><second>.jpg" unless that second is
     * already in flight. Queued mode only records the time, and schedules mCaptureRunnable in 3 s
     * when the queue was empty.
     */
    private void loadThumbCapture(int srcTime, int position, long timeMs, boolean asyn) {
        String path = mProgressCacheDir + srcTime + ".jpg";
        // 用于截取视频缩略图 无需界面绘制
        if (!asyn) {
            if (!mCapturingList.contains(srcTime)) {
                mThumbnailCapture.capture(mInputFilePath, srcTime, srcTime * 1000, path, mApplyAntiShake);
                mCapturingList.add(srcTime);
            }
        } else {
            if (mCachedCaptureRequest.isEmpty()) {
                mHandler.postDelayed(mCaptureRunnable, 3000);
            }
            mCachedCaptureRequest.add(timeMs);
        }
    }

    private Runnable mChangeScrollStateRunnable = new Runnable() {
        @Override
        public void run() {
            changeScrollState(PlayerProgressThumbnail.Callback.ScrollState.ideal);
        }
    };
}
