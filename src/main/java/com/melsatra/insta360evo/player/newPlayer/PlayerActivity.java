/*
 * Hosts a single PlayerFragment that plays one work picked from a list of work ids, and forwards
 * activity-level events to it. launch and launchForResult build the same intent through getIntent,
 * carrying the current id, the id array and the album location. onCreateByFrameworks unpacks these
 * into PlayerFragment.newInstance. Back presses, activity results, the first window focus and
 * finish are relayed to the fragment. Fullscreen and keep-screen-awake are switched on in onResume
 * and off in onPause.
 */
package com.melsatra.insta360evo.player.newPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;

@NoOrientationControl
public class PlayerActivity extends FrameworksActivity {

    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_WORK_IDS = "work_ids";
    private static final String KEY_ALBUM_LOCATION = "album_location";

    public static void launch(Context context, IAlbumDependency.AlbumLocation albumLocation, int currentId, int[] workIds) {
        Intent intent = getIntent(context, albumLocation, currentId, workIds);
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, IAlbumDependency.AlbumLocation albumLocation, int currentId, int[] workIds, int requestCode) {
        Intent intent = getIntent(activity, albumLocation, currentId, workIds);
        activity.startActivityForResult(intent, requestCode);
    }

    @NonNull
    private static Intent getIntent(Context context, IAlbumDependency.AlbumLocation albumLocation, int currentId, int[] workIds) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(KEY_WORK_ID, currentId);
        intent.putExtra(KEY_WORK_IDS, workIds);
        intent.putExtra(KEY_ALBUM_LOCATION, albumLocation);
        return intent;
    }

    private PlayerFragment mPlayerFragment;

    /**
     * Stays true until the window first gains focus, so onWindowFocused reaches the fragment once
     * per activity instance rather than on every later refocus.
     */
    private boolean mIsInit = true;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_player_new);

        FragmentManager manager = getSupportFragmentManager();
        // Missing extras give -1 for the current id and null for the array and the location; the
        // fragment receives them unchanged.
        mPlayerFragment = PlayerFragment.newInstance(getIntent().getIntExtra(KEY_WORK_ID, -1), getIntent().getIntArrayExtra(KEY_WORK_IDS), (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION));
        manager.beginTransaction().replace(R.id.fl_player_rootview, mPlayerFragment).commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsInit && hasFocus) {
            mPlayerFragment.onWindowFocused();
            mIsInit = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its request code; the fragment decides which codes it
        // handles.
        mPlayerFragment.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and undone on pause, so screens opened on top do not keep fullscreen
        // or the keep-awake setting.
        setFullScreen(true);
        setScreenAlwaysWaked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setScreenAlwaysWaked(false);
        setFullScreen(false);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets first claim; returning true consumes the press and the activity stays
        // open.
        if (mPlayerFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // mPlayerFragment is assigned only in onCreateByFrameworks, so a finish before that would
        // otherwise dereference null.
        if (mPlayerFragment != null) {
            mPlayerFragment.onActivityFinish();
        }
        super.finish();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }
}
