/*
 * Stand-in for the maker's frameworks library: a screen's title bar with a back button (it
 * finishes the activity), the title and an optional text button at the end.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderBar extends LinearLayout {

    private final TextView mTitle;
    private final TextView mExtra;

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF212121);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        TextView back = new TextView(context);
        back.setId(android.R.id.home);
        back.setText("\u2190");
        back.setTextSize(22);
        back.setTextColor(Color.WHITE);
        back.setPadding(32, 0, 32, 0);
        back.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        addView(back);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mExtra = new TextView(context);
        mExtra.setTextColor(0xFFFFC107);
        mExtra.setPadding(32, 0, 32, 0);
        mExtra.setVisibility(GONE);
        addView(mExtra);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setBtnExtraVisibility(boolean visible) {
        mExtra.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setExtraBtnText(String text) {
        mExtra.setText(text);
    }

    public void setOnClickTextExtraListener(View.OnClickListener listener) {
        mExtra.setOnClickListener(listener);
    }
}
