package com.melsatra.insta360evo.model.logo;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logos to choose from and the chosen one. The type chosen is kept under LOGO_TYPE (INSTA
 * until the user picks another), the custom logo chosen under LOGO_PATH. Custom logos are the
 * images in the customized logo folder, newest first. The same logo is always the same instance,
 * so callers may compare logos with ==.
 */
public class LogoManager {

    private static LogoManager sInstance;

    private final Logo mInstaLogo = new Logo(Logo.LogoType.INSTA, "insta360", R.drawable.logo_insta360,
            R.drawable.logo_insta360_thumbnail);
    private final Logo mNoneLogo = new Logo(Logo.LogoType.NONE, "none", 0, R.drawable.logo_none_thumbnail);
    private final Map<String, Logo> mCustomLogos = new HashMap<>();

    public static synchronized LogoManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogoManager();
        }
        return sInstance;
    }

    private LogoManager() {
        // The logo screens read the type with LogoType.valueOf, so it must always be set.
        if (getLogoType() == null) {
            SharedPreferenceUtils.setString(EvoAppConstants.SharePreferenceKey.LOGO_TYPE, Logo.LogoType.INSTA.name());
        }
    }

    private static Logo.LogoType getLogoType() {
        String type = SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.LOGO_TYPE, null);
        try {
            return type == null ? null : Logo.LogoType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public List<Logo> getLogoList(Logo.LogoType logoType) {
        switch (logoType) {
            case INSTA:
                return new ArrayList<>(Arrays.asList(mInstaLogo));
            case NONE:
                return new ArrayList<>(Arrays.asList(mNoneLogo));
            default:
                return getCustomLogoList();
        }
    }

    private synchronized List<Logo> getCustomLogoList() {
        File[] files = new File(EvoPathUtils.getLogoCacheFolder()).listFiles(file -> file.isFile()
                && !file.getName().startsWith(".") && FrameworksSystemUtils.isJpegOrPng(file.getName()));
        List<File> images = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        images.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<Logo> logos = new ArrayList<>();
        for (File image : images) {
            String path = image.getAbsolutePath();
            Logo logo = mCustomLogos.get(path);
            if (logo == null) {
                logo = new Logo(Logo.LogoType.CUSTOM, path, 0, 0);
                mCustomLogos.put(path, logo);
            }
            logos.add(logo);
        }
        return logos;
    }

    /**
     * The logo chosen. A custom choice whose image is gone falls back to the newest custom logo,
     * and to the Insta360 logo when there is none.
     */
    public Logo getCurrentLogo() {
        Logo.LogoType logoType = getLogoType();
        if (logoType == Logo.LogoType.NONE) {
            return mNoneLogo;
        }
        if (logoType == Logo.LogoType.CUSTOM) {
            List<Logo> customLogos = getCustomLogoList();
            String path = SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.LOGO_PATH, null);
            for (Logo logo : customLogos) {
                if (logo.getLogoId().equals(path)) {
                    return logo;
                }
            }
            if (!customLogos.isEmpty()) {
                return customLogos.get(0);
            }
        }
        return mInstaLogo;
    }
}
