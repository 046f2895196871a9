/*
 * A vertical, horizontally centred tip panel inflated from a layout, with a title, a description,
 * a Wi-Fi connect button and a "can't connect" link. init inflates the children, wires both taps
 * to one listener and starts in CONNECT_NORMAL. setTipType swaps the texts and shows or hides the
 * button. The listener may be set at any time, because each click handler reads the field only
 * when tapped.
 */
package com.melsatra.insta360evo.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360evo.R;

/**
 * Shown by the capture screen instead of the preview when there is no camera to show. For the
 * photo and video modes (CONNECT_NORMAL) it offers to connect the camera over Wi-Fi; the live
 * modes (CONNECT_LIVE) need the camera on the USB adapter, so only the explanation is shown. Both
 * keep the "can't connect?" link.
 */
public class CaptureTipView extends LinearLayout {

    /**
     * The tip type chooses the title, the description and whether the Wi-Fi button shows.
     */
    public enum TipType {
        CONNECT_NORMAL,
        CONNECT_LIVE
    }

    /**
     * This listener receives both taps of the panel: the connect button and the link under it.
     */
    public interface IOnConnectWifiBtnClickListener {
        void onConnectWifiBtnClick();

        void onCanNotConnectClick();
    }

    private TextView mTitleText;
    private TextView mDescriptionText;
    private Button mConnectWifiBtn;
    private TextView mCanNotConnectText;
    /**
     * This may stay null, and taps are then ignored.
     */
    private IOnConnectWifiBtnClickListener mOnConnectWifiBtnClickListener;

    public CaptureTipView(Context context) {
        super(context);
        init(context);
    }

    public CaptureTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // attachToRoot is true, which puts the layout's views inside this LinearLayout so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_capture_tip, this, true);
        mTitleText = (TextView) findViewById(R.id.capture_tip_view_title_text);
        mDescriptionText = (TextView) findViewById(R.id.capture_tip_view_description_text);
        mConnectWifiBtn = (Button) findViewById(R.id.capture_tip_view_connect_wifi_btn);
        mCanNotConnectText = (TextView) findViewById(R.id.capture_tip_view_can_not_connect_text);
        mConnectWifiBtn.setOnClickListener(v -> {
            if (mOnConnectWifiBtnClickListener != null) {
                mOnConnectWifiBtnClickListener.onConnectWifiBtnClick();
            }
        });
        mCanNotConnectText.setOnClickListener(v -> {
            if (mOnConnectWifiBtnClickListener != null) {
                mOnConnectWifiBtnClickListener.onCanNotConnectClick();
            }
        });
        // Every constructor ends here, so a new view shows the normal texts and the button before
        // any call to setTipType.
        setTipType(TipType.CONNECT_NORMAL);
    }

    public void setTipType(TipType tipType) {
        // tipType must not be null, since switching on a null enum throws.
        switch (tipType) {
            case CONNECT_LIVE:
                mTitleText.setText(R.string.capture_tip_view_connect_live_title);
                mDescriptionText.setText(R.string.capture_tip_view_connect_live_description);
                // The link is left as it was, so both types keep it.
                mConnectWifiBtn.setVisibility(View.GONE);
                break;
            case CONNECT_NORMAL:
            default:
                mTitleText.setText(R.string.capture_tip_view_connect_normal_title);
                mDescriptionText.setText(R.string.capture_tip_view_connect_normal_description);
                // The button is set back to VISIBLE because an earlier CONNECT_LIVE may have
                // hidden it.
                mConnectWifiBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setOnConnectWifiBtnClickListener(IOnConnectWifiBtnClickListener listener) {
        mOnConnectWifiBtnClickListener = listener;
    }
}
