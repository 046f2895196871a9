/*
 * Binds the tab strip above the logo picker, one tab per logo type. Each tab's title and underline
 * image are sized to an equal share of the screen width. The tab whose type matches the
 * "LOGO_TYPE" preference shows its underline on a transparent background. The other tabs hide the
 * underline and take the unselected color.
 */
package com.melsatra.insta360evo.setting.logo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.model.logo.Logo;

public class LogoTypeAdapter extends BGARecyclerViewAdapter<Logo.LogoType> {

    private Context mContext;

    public LogoTypeAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_tap_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo.LogoType model) {
        TextView tvTapTitle = helper.getTextView(R.id.setting_choose_logo_tv_tap_title);
        ImageView ivTapBottom = helper.getImageView(R.id.setting_choose_logo_iv_tap_bottom);

        RelativeLayout.LayoutParams lpTextView = (RelativeLayout.LayoutParams) tvTapTitle.getLayoutParams();
        // The width is recomputed on every bind, so tabs follow the current item count.
        lpTextView.width = getItemWidth();
        tvTapTitle.setLayoutParams(lpTextView);

        RelativeLayout.LayoutParams lpImageView = (RelativeLayout.LayoutParams) ivTapBottom.getLayoutParams();
        lpImageView.width = getItemWidth();
        ivTapBottom.setLayoutParams(lpImageView);

        // Unselected tabs use GONE, so the underline takes no layout space at all.
        if (Logo.LogoType.valueOf((String) SharedPreferenceUtils.getString("LOGO_TYPE", null)) == model) {
            ivTapBottom.setVisibility(View.VISIBLE);
            tvTapTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        } else {
            ivTapBottom.setVisibility(View.GONE);
            tvTapTitle.setBackgroundColor(mContext.getResources().getColor(R.color.logo_tap_unselected));
        }

        // The INSTA title is a fixed literal, while the other two come from string resources. A
        // type matched by none of these branches keeps whatever text the recycled view last held.
        if (model == Logo.LogoType.INSTA) {
            tvTapTitle.setText("Insta360");
        } else if (model == Logo.LogoType.CUSTOM) {
            tvTapTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.custom_design_logo));
        } else if (model == Logo.LogoType.NONE) {
            tvTapTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.none));
        }
    }

    /**
     * Splits the screen width evenly by integer division, dropping any remainder pixels; for
     * example, 1080 px over 3 tabs gives 360 px each. With no items it returns 0 instead of
     * dividing by zero.
     */
    private int getItemWidth() {
        final int count = getItemCount();
        if (count == 0) {
            return 0;
        }
        int[] screenSize = FrameworksSystemUtils.getScreenSize();
        return screenSize[0] / count;
    }
}
