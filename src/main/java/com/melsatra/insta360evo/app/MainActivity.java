/*
 * Hosts two tab fragments in one content container and a button that opens the capture screen.
 * Each fragment's tag is its tab's enum name. Both onCreateByFrameworks and onNewIntent pick the
 * tab with getTabFromIntent and then show it with switchTab. switchTab reads the album location
 * and type from the activity's current intent, so a new intent must be stored with setIntent
 * before it runs. Activity results are passed on to the album fragment, found by its tag.
 */
package com.melsatra.insta360evo.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.setting.SettingFragment;

/**
 * The main screen: the album and settings tabs, and the way to the capture screen.
 */
public class MainActivity extends FrameworksActivity {

    /**
     * Extra keys whose values are Serializable enums, read back with getSerializableExtra and
     * cast.
     */
    public static final String KEY_SWITCH_TO_TAB = "main_activity_switch_to_tab";
    public static final String KEY_ALBUM_LOCATION = "main_activity_album_location";
    public static final String KEY_ALBUM_TYPE = "main_activity_album_type";

    public enum TabType {
        ALBUM, SETTING
    }

    /**
     * Null until the first switchTab call from onCreateByFrameworks.
     */
    private TabType mCurrentTab;

    /**
     * Opens the main screen on the given tab; the album tab opens on the given location and type.
     * The two unnamed arguments are the community and tutorial tabs' pages, which this app has not.
     */
    public static void launch(Context context, TabType tabType, String communityPage, String tutorialPage,
                              IAlbumDependency.AlbumLocation albumLocation, IAlbumDependency.AlbumType albumType) {
        Intent intent = new Intent(context, MainActivity.class);
        // Together these flags reuse an instance already on top of the stack, so it gets
        // onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_SWITCH_TO_TAB, tabType);
        intent.putExtra(KEY_ALBUM_LOCATION, albumLocation);
        intent.putExtra(KEY_ALBUM_TYPE, albumType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_tab_album).setOnClickListener(v -> switchTab(TabType.ALBUM));
        findViewById(R.id.main_tab_setting).setOnClickListener(v -> switchTab(TabType.SETTING));
        findViewById(R.id.main_tab_capture).setOnClickListener(v -> CaptureActivity.launch(this));
        switchTab(getTabFromIntent(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // switchTab reads the album extras through getIntent(), so without this line it would use
        // the first intent's location and type.
        setIntent(intent);
        switchTab(getTabFromIntent(intent));
    }

    private TabType getTabFromIntent(Intent intent) {
        TabType tabType = (TabType) intent.getSerializableExtra(KEY_SWITCH_TO_TAB);
        if (tabType != null) {
            return tabType;
        }
        // With no tab extra the shown tab is kept; for example, an intent from the capture screen
        // leaves SETTING open if it was open. On first create mCurrentTab is null, so ALBUM is
        // chosen.
        return mCurrentTab != null ? mCurrentTab : TabType.ALBUM;
    }

    public TabType getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Shows the tab; the album tab turns to the location and type the intent names, if any.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the album starts the trim screen from this activity: its result is the album's
        Fragment album = getSupportFragmentManager().findFragmentByTag(TabType.ALBUM.name());
        // Null when the album tab was never created, or was replaced by settings.
        if (album != null) {
            album.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void switchTab(TabType tabType) {
        mCurrentTab = tabType;
        findViewById(R.id.main_tab_album).setSelected(tabType == TabType.ALBUM);
        findViewById(R.id.main_tab_setting).setSelected(tabType == TabType.SETTING);
        IAlbumDependency.AlbumLocation location = (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION);
        IAlbumDependency.AlbumType type = (IAlbumDependency.AlbumType) getIntent().getSerializableExtra(KEY_ALBUM_TYPE);
        String tag = tabType.name();
        // replace drops whatever the container held, so a fragment found by this tag is the one
        // already shown, and it is kept rather than created again.
        Fragment shown = getSupportFragmentManager().findFragmentByTag(tag);
        if (shown != null) {
            // Only the album is moved, and only when at least one extra is set; with both location
            // and type null it stays as it was.
            if (tabType == TabType.ALBUM && (location != null || type != null)) {
                ApiFactory.getInstance().getAlbumApi().switchAlbum(shown, location, type);
            }
            return;
        }
        Fragment fragment = tabType == TabType.ALBUM
                ? ApiFactory.getInstance().getAlbumApi().createAlbumFragment(location, type)
                : new SettingFragment();
        // commitNow applies the change at once, so a later findFragmentByTag sees it. Allowing
        // state loss lets this run from onNewIntent after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment, tag)
                .commitNowAllowingStateLoss();
    }
}
