package com.melsatra.insta360.album;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.account.DefaultAccountApiImpl;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album tab and the share, account and community stand-ins, driven through their interfaces. */
@RunWith(RobolectricTestRunner.class)
public class AlbumModulesTest {

    /** A screen of the app, holding the album tab. */
    public static class HostActivity extends FrameworksActivity {
        @Override
        protected void onCreateByFrameworks(Bundle savedInstanceState) {
            FrameLayout content = new FrameLayout(this);
            content.setId(0x7f7f0001);
            setContentView(content);
        }

        View find(String idName) {
            return findViewById(getResources().getIdentifier(idName, "id", getPackageName()));
        }
    }

    /** A work answering the few calls the album and share modules make. */
    private static IWork work(String name, boolean video, String... urls) {
        return (IWork) Proxy.newProxyInstance(IWork.class.getClassLoader(), new Class[]{IWork.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getName": case "getIdenticalKey": case "toString": return name;
                case "isVideo": return video;
                case "getDurationInS": return 75L;
                case "getUrls": return urls;
                case "hasExtraData": case "isThumbnailExist": return false;
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                default: return null;
            }
        });
    }

    private final Map<String, Object[]> mCalls = new HashMap<>();
    private final List<IWork> mPhonePhotos = new ArrayList<>();

    /** The app's side of the album: the phone's photos, no camera; every call is noted. */
    private IAlbumDependency dependency() {
        return (IAlbumDependency) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IAlbumDependency.class}, (p, m, a) -> {
            mCalls.put(m.getName(), a);
            switch (m.getName()) {
                case "refreshWorkList": ((IAlbumDependency.IRefreshWorkListListener) a[0]).onRefreshResult(0); return null;
                case "getWorkList": return a[0] == IAlbumDependency.AlbumLocation.PHONE && a[1] == IAlbumDependency.AlbumType.PHOTO
                        ? new ArrayList<>(mPhonePhotos) : new ArrayList<IWork>();
                case "loadExtraData": ((IAlbumDependency.ILoadExtraDataListener) a[1]).onExtraDataLoadFinish((IWork) a[0], 0, new byte[1]); return null;
                case "getCameraDisconnectEmptyView": case "getPhoneAlbumEmptyView":
                    TextView text = new TextView((android.content.Context) a[0]);
                    text.setText(m.getName());
                    RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(text) {
                    };
                    return (IAlbumDependency.IEmptyView) () -> holder;
                case "isCameraReady": case "isAlbumThumbnailExist": return false;
                case "getWifiConnectIcon": return 0;
                default: return null;
            }
        });
    }

    @Test
    public void albumTabListsTheWorksAndOpensThePlayer() {
        mPhonePhotos.addAll(Arrays.asList(work("a.insp", false, "/no/a.insp"), work("b.insp", false, "/no/b.insp")));
        IAlbumApi albumApi = new AlbumApiImpl(dependency());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        AlbumFragment fragment = (AlbumFragment) albumApi.createAlbumFragment(null, null);
        activity.getSupportFragmentManager().beginTransaction().replace(0x7f7f0001, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) activity.find("album_list");
        layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(mCalls.containsKey("registerWorkUpdatedListener"));
        assertTrue(mCalls.containsKey("startLoadThumbnail"));

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object[] play = mCalls.get("play");
        assertEquals(IAlbumDependency.AlbumLocation.PHONE, play[2]);
        assertSame(mPhonePhotos.get(1), play[3]);
        assertEquals(2, ((List<?>) play[4]).size());

        // the camera, not connected: the app's empty view for it
        activity.find("album_tab_camera").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
        assertEquals(IAlbumDependency.AlbumLocation.CAMERA, fragment.getAlbumLocation());
        assertEquals("getCameraDisconnectEmptyView", ((TextView) list.getChildAt(0)).getText().toString());

        fragment.onStop();
        assertTrue(mCalls.containsKey("unregisterWorkUpdatedListener"));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 900, 1600);
    }

    @Test
    public void shareSaysWhyItCannot() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        File file = File.createTempFile("work", ".insp");
        List<Object> results = new ArrayList<>();
        IShareApi.IOnShareListener listener = new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int code, String target, String message) {
                results.add(code);
            }

            @Override
            public void onLoginResult(int code, String target, String url) {
                results.add("login");
            }

            @Override
            public void onShareResult(int code, String target, String requestId, String url) {
                results.add("share " + code);
            }
        };
        IShareApi camera = new DefaultShareApiImpl(() -> "com.melsatra.insta360evo.fileprovider");
        assertEquals(IShareApi.SHARE_TARGET_TYPE_VIDEO, camera.getShareTargetTypeByWork(work("v", true)));
        camera.shareSingle(activity, "facebook", work("v", true, "http://127.0.0.1/v.insv"), null, listener);
        // no provider declared for the phone's files
        camera.shareSingle(activity, "system", work("p", false, file.getPath()), null, listener);
        new DefaultShareApiImpl(() -> null).shareSingle(activity, "system", work("p", false, file.getPath()), null, listener);
        assertEquals(Arrays.asList(IShareApi.ERROR_NOT_ON_PHONE, IShareApi.ERROR_NO_FILE_PROVIDER,
                IShareApi.ERROR_NO_FILE_PROVIDER), results);
        file.delete();
    }

    @Test
    public void nobodySignsIn() {
        DefaultAccountApiImpl account = new DefaultAccountApiImpl(null);
        assertFalse(account.isLogined());
        assertNull(account.getAccount());
        ICommunityDependency community = new ICommunityDependency() {
            @Override
            public String getUID() {
                return "uid";
            }

            @Override
            public String getLoginUserId() {
                return null;
            }
        };
        new DefaultCommunityApiImpl(community);
        assertSame(community, Community.getInstance().getCommunityDependency());
    }
}
