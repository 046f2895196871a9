package com.melsatra.insta360evo.app.dependency;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360evo.BuildConfig;

/**
 * The app's side of the share module: the file provider through which shared works are handed to
 * other apps.
 */
public class ShareDependencyImpl implements IShareDependency {

    /**
     * The authority of the app's FileProvider. The manifest declares it over the external storage,
     * where the app keeps its works (EvoPathUtils); without that declaration the share module
     * says it cannot share.
     */
    public static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    @Override
    public String getFileProviderAuthority() {
        return FILE_PROVIDER_AUTHORITY;
    }
}
