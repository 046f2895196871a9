/*
 * Binds each cell of the logo picker grid. The image shown depends on the logo type stored in
 * shared preferences under "LOGO_TYPE", and a ring view marks the cell whose model is the
 * LogoManager's current logo. In custom mode, position 0 is an add tile and custom logos follow
 * it, so position p shows custom logo p - 1.
 */
package com.melsatra.insta360evo.setting.logo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.model.logo.Logo;
import com.melsatra.insta360evo.model.logo.LogoManager;
import com.bumptech.glide.Glide;

public class LogoAdapter extends BGARecyclerViewAdapter<Logo> {

    private Context mContext;

    private LogoManager mLogoManager;

    public LogoAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_item);
        mContext = context;
        mLogoManager = LogoManager.getInstance();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo model) {
        // The stored type decides the branch, not the bound model, so every cell in one bind pass
        // uses the same mode.
        Logo.LogoType logoType = Logo.LogoType.valueOf((String) SharedPreferenceUtils.getString("LOGO_TYPE", null));
        if (logoType != Logo.LogoType.CUSTOM) {
            int logoThumbnailResId = model.getLogoThumbnailResId();
            helper.getImageView(R.id.setting_choose_logo_ImageView).setImageResource(logoThumbnailResId);
        } else {
            if (0 == position) {
                // The add tile uses a different plus drawable when at least one custom logo exists
                // than when the custom list is empty.
                if (mLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() > 0) {
                    Glide.with(mContext)
                            .load(R.drawable.ic_plus_u)
                            .into(helper.getImageView(R.id.setting_choose_logo_ImageView));
                } else {
                    Glide.with(mContext)
                            .load(R.drawable.ic_plus)
                            .into(helper.getImageView(R.id.setting_choose_logo_ImageView));
                }
            } else {
                // Position 3, for example, loads custom logo index 2 through Glide by its logo id.
                Glide.with(mContext)
                        .load(mLogoManager.getLogoList(Logo.LogoType.CUSTOM).get(position - 1).getLogoId())
                        .into(helper.getImageView(R.id.setting_choose_logo_ImageView));

            }
        }
        // This compares references, so the ring shows only for the object the manager holds as
        // current, not for an equal copy.
        if (model == mLogoManager.getCurrentLogo()) {
            helper.getView(R.id.setting_choose_logo_ringView).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.setting_choose_logo_ringView).setVisibility(View.INVISIBLE);
        }
    }

}
