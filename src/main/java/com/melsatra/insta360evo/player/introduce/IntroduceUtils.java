package com.melsatra.insta360evo.player.introduce;

import android.content.res.AssetManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * Where the new player's how-to page is: an HTML page shipped in the app's assets, one folder per
 * language (player_introduce/&lt;locale&gt;/index.html, for example player_introduce/zh_CN/), with
 * English as the fallback.
 */
public class IntroduceUtils {

    private static final Logger sLogger = Logger.getLogger(IntroduceUtils.class);

    private static final String ASSET_FOLDER = "player_introduce";
    private static final String INDEX_FILE = "index.html";
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";

    /**
     * The address of the how-to page in the app's language (or English), for
     * PlayerIntroduceActivity; an empty string when the app ships no page, in which case that
     * screen shows its built-in how-to.
     */
    public static String getIntroduceIndexResource() {
        Language language = LanguageManager.getInstance().getCurrentLanguage();
        for (String folder : new String[]{language.getLocale().toString(), Language.ENGLISH.getLocale().toString()}) {
            String path = ASSET_FOLDER + "/" + folder;
            if (hasAsset(path, INDEX_FILE)) {
                return ASSET_URL_PREFIX + path + "/" + INDEX_FILE;
            }
        }
        return "";
    }

    private static boolean hasAsset(String folder, String name) {
        AssetManager assets = FrameworksApplication.getInstance().getAssets();
        try {
            String[] names = assets.list(folder);
            return names != null && Arrays.asList(names).contains(name);
        } catch (IOException e) {
            sLogger.e("assets unreadable: " + folder + ", " + e);
            return false;
        }
    }
}
