/*
 * Player view that always renders with a SphericalStitchModel built from the given url. All other
 * behavior comes from BasePlayerView.
 */
package com.melsatra.insta360evo.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;

public class StitchPlayerView extends BasePlayerView {

    public StitchPlayerView(Context context) {
        super(context);
    }

    public StitchPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StitchPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StitchPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RenderModel getRenderModel(String url) {
        // Passes false directly instead of calling useWaterProofShader(), so the work's settings
        // never change this flag. The base model choice is always bypassed.
        return new SphericalStitchModel(url, false);
    }

}
