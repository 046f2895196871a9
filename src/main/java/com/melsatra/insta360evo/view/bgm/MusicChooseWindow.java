package com.melsatra.insta360evo.view.bgm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's background-music panel: the person picks one of the app's musics (or none), where
 * in it to start, and how loud it is against the video's own sound, hearing the pick while
 * choosing. "OK" reports the choice through OnMusicChooseCallback; "Cancel", the back key or a
 * touch outside close it without a change. The owner pauses and resumes the preview with its own
 * onPause / onResume.
 */
public class MusicChooseWindow extends PopupWindow {

    private static final Logger sLogger = Logger.getLogger(MusicChooseWindow.class);

    /** Steps of the start-position slider. */
    private static final int START_STEPS = 1000;
    /** Steps of the volume slider. */
    private static final int WEIGHT_STEPS = 100;
    /** The share of the sound a music gets when none was set before. */
    private static final float DEFAULT_WEIGHT = 0.5f;

    public interface OnMusicChooseCallback {
        /**
         * music: the pick, null for none; offset: where it starts, in ms; weight: its share of the
         * sound, 0 to 1; duration: its length in ms (0 with no music).
         */
        void onMusicChoose(Music music, long offset, float weight, long duration);
    }

    private final Context mContext;
    private final List<Music> mMusics = new ArrayList<>();
    private final LinearLayout mListLayout;
    private final SeekBar mStartSeekBar;
    private final TextView mStartTextView;
    private final SeekBar mWeightSeekBar;
    private final TextView mWeightTextView;
    private final View mSettingsLayout;

    private OnMusicChooseCallback mCallback;
    private Music mSelectedMusic;
    private MediaPlayer mMediaPlayer;
    private boolean mPaused;

    public MusicChooseWindow(Context context) {
        super(context);
        mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.popup_music_choose_window, null, false);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameworksStringUtils strings = FrameworksStringUtils.getInstance();
        ((TextView) content.findViewById(R.id.music_choose_window_title)).setText(strings.getString(R.string.music_choose_window_title));
        ((TextView) content.findViewById(R.id.music_choose_window_start_title)).setText(strings.getString(R.string.music_choose_window_start));
        ((TextView) content.findViewById(R.id.music_choose_window_weight_title)).setText(strings.getString(R.string.music_choose_window_weight));
        mListLayout = content.findViewById(R.id.music_choose_window_list);
        mSettingsLayout = content.findViewById(R.id.music_choose_window_settings);
        mStartSeekBar = content.findViewById(R.id.music_choose_window_start);
        mStartTextView = content.findViewById(R.id.music_choose_window_start_time);
        mWeightSeekBar = content.findViewById(R.id.music_choose_window_weight);
        mWeightTextView = content.findViewById(R.id.music_choose_window_weight_value);
        mStartSeekBar.setMax(START_STEPS);
        mWeightSeekBar.setMax(WEIGHT_STEPS);

        TextView cancelView = content.findViewById(R.id.music_choose_window_cancel);
        cancelView.setText(strings.getString(R.string.music_choose_window_cancel));
        cancelView.setOnClickListener(v -> dismiss());
        TextView okView = content.findViewById(R.id.music_choose_window_ok);
        okView.setText(strings.getString(R.string.music_choose_window_ok));
        okView.setOnClickListener(v -> onOkClicked());

        mStartSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateStartText();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview starts over from the new position.
                startPreview();
            }
        });
        mWeightSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateWeightText();
                if (mMediaPlayer != null) {
                    float volume = getWeight();
                    mMediaPlayer.setVolume(volume, volume);
                }
            }
        });

        MusicConfig config = MusicConfig.createFromAssets(context);
        if (config != null) {
            mMusics.addAll(config.getMusics());
        }
        super.setOnDismissListener(this::stopPreview);
    }

    public void setOnMusicChooseCallback(OnMusicChooseCallback callback) {
        mCallback = callback;
    }

    /**
     * Shows the panel at gravity / x / y in parent's window, set to the music at bgmUrl (none when
     * empty or not one of the app's), starting at progress (0 to 1 of the music) with weight.
     */
    public void show(View parent, int gravity, int x, int y, String bgmUrl, float progress, float weight) {
        mSelectedMusic = null;
        if (!TextUtils.isEmpty(bgmUrl)) {
            for (Music music : mMusics) {
                if (bgmUrl.equals(music.getTempFile(mContext))) {
                    mSelectedMusic = music;
                    break;
                }
            }
        }
        mStartSeekBar.setProgress(Math.round(clamp(progress) * START_STEPS));
        // A music never set has weight 0; it would not be heard, so it starts at the default.
        mWeightSeekBar.setProgress(Math.round((mSelectedMusic != null && weight > 0 ? clamp(weight) : DEFAULT_WEIGHT) * WEIGHT_STEPS));
        buildList();
        updateSettings();
        mPaused = false;
        showAtLocation(parent, gravity, x, y);
        startPreview();
    }

    /** Pauses the preview (the owner's screen went to the background). */
    public void onPause() {
        mPaused = true;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /** Resumes the preview paused by onPause. */
    public void onResume() {
        mPaused = false;
        if (mMediaPlayer != null && isShowing()) {
            mMediaPlayer.start();
        } else if (isShowing()) {
            startPreview();
        }
    }

    private void onOkClicked() {
        if (mCallback != null) {
            if (mSelectedMusic == null) {
                mCallback.onMusicChoose(null, 0, 0, 0);
            } else {
                long duration = mSelectedMusic.getDuration(mContext);
                mCallback.onMusicChoose(mSelectedMusic, getOffset(duration), getWeight(), duration);
            }
        }
        dismiss();
    }

    private void buildList() {
        mListLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        addItem(inflater, null, FrameworksStringUtils.getInstance().getString(R.string.music_choose_window_none));
        for (Music music : mMusics) {
            addItem(inflater, music, music.getName());
        }
    }

    private void addItem(LayoutInflater inflater, Music music, String name) {
        TextView item = (TextView) inflater.inflate(R.layout.item_music_choose_window, mListLayout, false);
        item.setText(name);
        item.setSelected(music == mSelectedMusic);
        item.setTextColor(mContext.getResources().getColor(music == mSelectedMusic
                ? R.color.music_choose_window_item_selected : R.color.music_choose_window_item));
        item.setOnClickListener(v -> {
            mSelectedMusic = music;
            buildList();
            updateSettings();
            startPreview();
        });
        mListLayout.addView(item);
    }

    private void updateSettings() {
        // Start and volume only mean something with a music.
        mSettingsLayout.setVisibility(mSelectedMusic != null ? View.VISIBLE : View.GONE);
        updateStartText();
        updateWeightText();
    }

    private void updateStartText() {
        long duration = mSelectedMusic != null ? mSelectedMusic.getDuration(mContext) : 0;
        mStartTextView.setText(FrameworksSystemUtils.getFormattedTime(getOffset(duration) / 1000, duration / 1000));
    }

    private void updateWeightText() {
        mWeightTextView.setText(Math.round(getWeight() * 100) + "%");
    }

    private long getOffset(long duration) {
        return (long) (duration * (mStartSeekBar.getProgress() / (double) START_STEPS));
    }

    private float getWeight() {
        return mWeightSeekBar.getProgress() / (float) WEIGHT_STEPS;
    }

    private void startPreview() {
        stopPreview();
        if (mSelectedMusic == null || mPaused || !isShowing()) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mSelectedMusic.getTempFile(mContext));
            player.setLooping(true);
            player.prepare();
            float volume = getWeight();
            player.setVolume(volume, volume);
            player.seekTo((int) getOffset(mSelectedMusic.getDuration(mContext)));
            player.start();
            mMediaPlayer = player;
        } catch (IOException | RuntimeException e) {
            sLogger.e("music preview failed: " + mSelectedMusic + ", " + e);
            player.release();
        }
    }

    private void stopPreview() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Not started; release is enough.
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private static float clamp(float value) {
        return Float.isNaN(value) ? 0 : Math.max(0f, Math.min(1f, value));
    }

    private abstract static class SimpleSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
