/*
 * VR180 player view that renders a single-lens spherical stitch model, with the waterproof-shader
 * setting taken from useWaterProofShader().
 */
package com.melsatra.insta360evo.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SingleSphericalStitchModel;

public class VR180StitchPlayerView extends BasePlayerView {

    public VR180StitchPlayerView(Context context) {
        super(context);
    }

    public VR180StitchPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VR180StitchPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RenderModel getRenderModel(String url) {
        // The model is built fresh on each call, with the waterproof shader following the view's
        // current setting.
        VR180SingleSphericalStitchModel model = new VR180SingleSphericalStitchModel(url, useWaterProofShader());
        model.setEnableLenIndex(1); // 单鱼眼拼接模式下，只渲染Len1数据
        return model;
    }

}
