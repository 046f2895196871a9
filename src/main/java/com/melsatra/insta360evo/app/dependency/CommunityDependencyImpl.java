package com.melsatra.insta360evo.app.dependency;

import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

/**
 * The app's side of the community module: who is looking, for the community's statistics.
 */
public class CommunityDependencyImpl implements ICommunityDependency {

    /** The id the app gives this phone (the same one its other statistics use). */
    @Override
    public String getUID() {
        return FrameworksSystemUtils.getCustomizedDeviceID();
    }

    /**
     * The signed-in user's id. Sign-in is not part of this app (LoginUser has nobody), so there
     * is none.
     */
    @Override
    public String getLoginUserId() {
        return null;
    }
}
