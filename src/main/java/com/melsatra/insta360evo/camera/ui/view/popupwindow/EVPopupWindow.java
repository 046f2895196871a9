package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.settings.EVSetting;
import com.melsatra.insta360evo.view.popupwindow.BasePopupWindow;

/**
 * Exposure compensation on a slider. The slider's positions are the EV setting's select numbers
 * when it has them, otherwise the steps of its range: EV_RANGE_1 (-40 to 40 in 40 steps) gives 41
 * positions 2 apart. The value, in the camera's EV units, is shown as EVSetting.calculate formats
 * it. The listener hears the new position and value once the user lets go of the slider.
 */
public class EVPopupWindow extends BasePopupWindow {

    public interface IOnValueChangeListener {
        void onValueChange(int position, int value);
    }

    private final EVSetting mEVSetting;
    private final IOnValueChangeListener mOnValueChangeListener;
    private final SeekBar mSeekBar;
    private final TextView mValueText;
    private boolean mIsTracking;

    public EVPopupWindow(EVSetting evSetting, IOnValueChangeListener listener, int value) {
        super(R.layout.popup_capture_ev);
        mEVSetting = evSetting;
        mOnValueChangeListener = listener;
        mValueText = (TextView) findViewById(R.id.capture_ev_popup_value);
        mSeekBar = (SeekBar) findViewById(R.id.capture_ev_popup_seek_bar);
        mSeekBar.setMax(getPositionCount() - 1);
        mSeekBar.setProgress(getPositionOfValue(value));
        updateValueText(mSeekBar.getProgress());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateValueText(progress);
                // A drag is reported once, when it ends; other user changes (keys) at once.
                if (fromUser && !mIsTracking) {
                    notifyValueChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsTracking = false;
                notifyValueChange(seekBar.getProgress());
            }
        });
    }

    private void notifyValueChange(int position) {
        if (mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(position, getValueAt(position));
        }
    }

    private void updateValueText(int position) {
        mValueText.setText(EVSetting.calculate(getValueAt(position), mEVSetting));
    }

    private int getPositionCount() {
        if (mEVSetting.mEvSelectNums != null) {
            return mEVSetting.mEvSelectNums.length;
        }
        return mEVSetting.mEvRange.mSize + 1;
    }

    private int getValueAt(int position) {
        if (mEVSetting.mEvSelectNums != null) {
            return mEVSetting.mEvSelectNums[position];
        }
        EVSetting.EVRange range = mEVSetting.mEvRange;
        return range.mStart + position * (range.mEnd - range.mStart) / range.mSize;
    }

    /**
     * The position whose value is nearest to value; the first of two equally near ones.
     */
    private int getPositionOfValue(int value) {
        int nearest = 0;
        for (int position = 1; position < getPositionCount(); position++) {
            if (Math.abs(getValueAt(position) - value) < Math.abs(getValueAt(nearest) - value)) {
                nearest = position;
            }
        }
        return nearest;
    }
}
