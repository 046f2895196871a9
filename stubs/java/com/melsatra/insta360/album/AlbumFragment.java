/*
 * Stand-in for the maker's album module: the album tab. It lists the phone's or the camera's works
 * of one kind (photos, videos, bullet time) in a grid, as the app's IAlbumDependency gives them,
 * shows the app's empty views when a list is empty, loads the thumbnails through the dependency
 * and opens the player on a tapped work. Pulling the list down reads the works again. A long press
 * offers download, trim (a camera video: the trim screen, then the chosen segment is downloaded to
 * the phone's video folder) and delete. Selecting and sharing from the album are not rebuilt.
 *
 * The views are made in code (a library stand-in has no resources of its own); the tabs and the
 * list take the ids album_tab_phone, album_tab_camera, album_type_photo, album_type_video,
 * album_type_bullet_time, album_refresh and album_list when the app's resources declare them.
 */
package com.melsatra.insta360.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumFragment extends Fragment {

    private static final Logger sLogger = Logger.getLogger(AlbumFragment.class);

    static final String KEY_ALBUM_LOCATION = "album_location";
    static final String KEY_ALBUM_TYPE = "album_type";
    /** The request code the player is opened with. */
    public static final int REQUEST_CODE_PLAY = 0x1A1B;
    /** The request code the trim screen is opened with (its host activity hands the result on). */
    public static final int REQUEST_CODE_TRIM = 0x1A1C;
    private static final int RESULT_CODE_TRIM_FINISH = 201;

    private static final int SPAN_COUNT = 3;
    private static final int THUMBNAIL_SIZE = 320;
    private static final int COLOR_SELECTED = 0xFFFFC107;
    private static final int COLOR_NORMAL = 0xFF9E9E9E;

    private static final int TYPE_WORK = 0;
    private static final int TYPE_EMPTY_PHONE = 1;
    private static final int TYPE_EMPTY_CAMERA_DISCONNECTED = 2;
    /** Plus the album type's ordinal: the camera's empty view tells which kind is missing. */
    private static final int TYPE_EMPTY_CAMERA_CONNECTED = 10;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<IWork> mWorks = new ArrayList<>();
    /** Works whose thumbnail is being loaded, or was loaded once (by identical key). */
    private final Set<String> mThumbnailRequested = new HashSet<>();
    private final LruCache<String, Bitmap> mThumbnails = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private IAlbumDependency mDependency;
    private AlbumLocation mLocation = AlbumLocation.PHONE;
    private AlbumType mType = AlbumType.PHOTO;
    private boolean mStarted;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private final TextView[] mLocationTabs = new TextView[AlbumLocation.values().length];
    private final TextView[] mTypeTabs = new TextView[AlbumType.values().length];
    private WorkAdapter mAdapter;
    private ExecutorService mDecoder;

    private final IAlbumDependency.IWorkListUpdatedListener mWorkListUpdatedListener =
            () -> mMainHandler.post(this::reloadList);

    private final IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = cameraStatus ->
            mMainHandler.post(() -> {
                sLogger.d("camera " + cameraStatus);
                reloadList();
                if (cameraStatus == IAlbumDependency.CameraStatus.READY && mLocation == AlbumLocation.CAMERA) {
                    refresh();
                }
            });

    private final IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener =
            cameraCardState -> mMainHandler.post(this::reloadList);

    static AlbumFragment newInstance(AlbumLocation location, AlbumType type) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ALBUM_LOCATION, location);
        args.putSerializable(KEY_ALBUM_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDependency = AlbumApiImpl.getAlbumDependency();
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        if (state != null) {
            if (state.getSerializable(KEY_ALBUM_LOCATION) instanceof AlbumLocation) {
                mLocation = (AlbumLocation) state.getSerializable(KEY_ALBUM_LOCATION);
            }
            if (state.getSerializable(KEY_ALBUM_TYPE) instanceof AlbumType) {
                mType = (AlbumType) state.getSerializable(KEY_ALBUM_TYPE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_ALBUM_LOCATION, mLocation);
        outState.putSerializable(KEY_ALBUM_TYPE, mType);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout locationBar = tabBar(context);
        mLocationTabs[AlbumLocation.PHONE.ordinal()] = tab(locationBar, "album_tab_phone", "Phone", 16,
                v -> switchAlbum(AlbumLocation.PHONE, null));
        mLocationTabs[AlbumLocation.CAMERA.ordinal()] = tab(locationBar, "album_tab_camera", "Camera", 16,
                v -> switchAlbum(AlbumLocation.CAMERA, null));
        root.addView(locationBar);

        LinearLayout typeBar = tabBar(context);
        mTypeTabs[AlbumType.PHOTO.ordinal()] = tab(typeBar, "album_type_photo", "Photos", 14,
                v -> switchAlbum(null, AlbumType.PHOTO));
        mTypeTabs[AlbumType.VIDEO.ordinal()] = tab(typeBar, "album_type_video", "Videos", 14,
                v -> switchAlbum(null, AlbumType.VIDEO));
        mTypeTabs[AlbumType.BULLET_TIME.ordinal()] = tab(typeBar, "album_type_bullet_time", "Bullet time", 14,
                v -> switchAlbum(null, AlbumType.BULLET_TIME));
        root.addView(typeBar);

        mRefreshLayout = new SwipeRefreshLayout(context);
        mRefreshLayout.setId(idOrNew(context, "album_refresh"));
        mRefreshLayout.setOnRefreshListener(this::refresh);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setId(idOrNew(context, "album_list"));
        GridLayoutManager layoutManager = new GridLayoutManager(context, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == TYPE_WORK ? 1 : SPAN_COUNT;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new WorkAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mDecoder = Executors.newSingleThreadExecutor();
        updateTabs();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        mStarted = true;
        if (mDependency != null) {
            mDependency.registerWorkUpdatedListener(mWorkListUpdatedListener);
            mDependency.registerCameraStateChangeListener(mCameraStateChangeListener);
            mDependency.registerCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
        }
        reloadList();
        refresh();
    }

    @Override
    public void onStop() {
        mStarted = false;
        if (mDependency != null) {
            mDependency.unregisterWorkUpdatedListener(mWorkListUpdatedListener);
            mDependency.unRegisterCameraStateChangeListener(mCameraStateChangeListener);
            mDependency.unRegisterCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
            for (IWork work : mWorks) {
                if (mThumbnailRequested.contains(work.getIdenticalKey()) && !hasThumbnail(work)) {
                    mDependency.stopLoadThumbnail(work);
                    mThumbnailRequested.remove(work.getIdenticalKey());
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mMainHandler.removeCallbacksAndMessages(null);
        if (mDecoder != null) {
            mDecoder.shutdownNow();
            mDecoder = null;
        }
        mRecyclerView = null;
        mRefreshLayout = null;
        super.onDestroyView();
    }

    public AlbumLocation getAlbumLocation() {
        return mLocation;
    }

    public AlbumType getAlbumType() {
        return mType;
    }

    /** Shows that place and kind of works (null keeps the current one). */
    public void switchAlbum(AlbumLocation location, AlbumType type) {
        boolean changed = false;
        boolean toCamera = false;
        if (location != null && location != mLocation) {
            mLocation = location;
            changed = true;
            toCamera = location == AlbumLocation.CAMERA;
        }
        if (type != null && type != mType) {
            mType = type;
            changed = true;
        }
        if (changed && getView() != null) {
            updateTabs();
            reloadList();
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
            }
            // the camera's works are read when its album is opened
            if (toCamera && mDependency != null && mDependency.isCameraReady()) {
                refresh();
            }
        }
    }

    /** Asks the app to read the works again; the list follows when it answers. */
    private void refresh() {
        if (mDependency == null) {
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
            return;
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
        mDependency.refreshWorkList(resultCode -> mMainHandler.post(() -> {
            sLogger.d("works read again: " + resultCode);
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
            reloadList();
        }));
    }

    private void reloadList() {
        if (mAdapter == null) {
            return;
        }
        mWorks.clear();
        if (mDependency != null && (mLocation == AlbumLocation.PHONE || mDependency.isCameraReady())) {
            List<IWork> works = mDependency.getWorkList(mLocation, mType);
            if (works != null) {
                mWorks.addAll(works);
            }
        }
        sLogger.d(mLocation + " " + mType + ": " + mWorks.size() + " works");
        mAdapter.notifyDataSetChanged();
    }

    private void updateTabs() {
        for (AlbumLocation location : AlbumLocation.values()) {
            select(mLocationTabs[location.ordinal()], location == mLocation);
        }
        for (AlbumType type : AlbumType.values()) {
            select(mTypeTabs[type.ordinal()], type == mType);
        }
        TextView cameraTab = mLocationTabs[AlbumLocation.CAMERA.ordinal()];
        if (cameraTab != null && mDependency != null) {
            try {
                cameraTab.setCompoundDrawablesWithIntrinsicBounds(mDependency.getWifiConnectIcon(), 0, 0, 0);
            } catch (RuntimeException e) {
                // The icon is the app's resource; without it the tab shows its name only.
                cameraTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private static void select(TextView tab, boolean selected) {
        if (tab != null) {
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private static LinearLayout tabBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        return bar;
    }

    private static TextView tab(LinearLayout bar, String idName, String text, int textSizeSp, View.OnClickListener listener) {
        TextView tab = new TextView(bar.getContext());
        tab.setId(idOrNew(bar.getContext(), idName));
        tab.setText(text);
        tab.setTextSize(textSizeSp);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (10 * bar.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setOnClickListener(listener);
        bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    private static int idOrNew(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    // region opening a work

    private void onWorkClicked(IWork work) {
        Activity activity = getActivity();
        if (activity == null || mDependency == null) {
            return;
        }
        List<IWork> workList = new ArrayList<>(mWorks);
        if (work.hasExtraData()) {
            play(activity, work, workList);
            return;
        }
        // The player needs the work's metadata; it is read first (from the camera for its works).
        mDependency.loadExtraData(work, (loadedWork, errorCode, extraData) -> mMainHandler.post(() -> {
            if (!isAdded()) {
                return;
            }
            if (errorCode == 0) {
                play(activity, loadedWork, workList);
            } else {
                sLogger.e("extra data of " + work.getName() + " not loaded: " + errorCode);
                Toast.makeText(activity, "This work cannot be read (" + errorCode + ")", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /** Offers to download a camera work to the phone and to delete the work from this album's place. */
    private void onWorkLongClicked(IWork work) {
        Activity activity = getActivity();
        if (activity == null || mDependency == null) {
            return;
        }
        boolean canDownload = mLocation == AlbumLocation.CAMERA && work.containCameraWork() && !work.containLocalWork();
        boolean canTrim = canDownload && work.isVideo() && activity instanceof FrameworksActivity;
        String[] actions = canTrim ? new String[]{"Download to phone", "Trim", "Delete"}
                : canDownload ? new String[]{"Download to phone", "Delete"} : new String[]{"Delete"};
        new android.app.AlertDialog.Builder(activity)
                .setTitle(work.getName())
                .setItems(actions, (dialog, which) -> {
                    if (canDownload && which == 0) {
                        work.startDownloadCameraWork();
                        waitForDownload(work, 0);
                    } else if (canTrim && which == 1) {
                        // the trim screen needs the work's metadata, as the player does
                        mDependency.loadExtraData(work, (loadedWork, errorCode, extraData) -> mMainHandler.post(() -> {
                            if (isAdded()) {
                                mDependency.startTrim((FrameworksActivity) activity, loadedWork, -1, -1,
                                        IAlbumDependency.AlbumSelectMode.SINGLE, REQUEST_CODE_TRIM, resultCode -> {
                                            if (resultCode != 0) {
                                                Toast.makeText(activity, "This work cannot be trimmed (" + resultCode + ")", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }));
                    } else {
                        List<IWork> list = new ArrayList<>();
                        list.add(work);
                        mDependency.deleteWorkList(list, mLocation == AlbumLocation.PHONE, mLocation == AlbumLocation.CAMERA);
                    }
                })
                .show();
    }

    /**
     * The trim screen's result: when it finished (201: begin, end and the work's id), the segment
     * is downloaded from the camera into the phone's video folder; a deleted work (202) leaves the
     * list. The list is read again either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TRIM || mDependency == null) {
            return;
        }
        IWork work = null;
        for (IWork listed : mWorks) {
            if (data != null && listed.getId() == data.getIntExtra("key_work_id", -1)) {
                work = listed;
            }
        }
        if (resultCode != RESULT_CODE_TRIM_FINISH || work == null) {
            refresh();
            return;
        }
        ArrayList<String> origins = new ArrayList<>();
        ArrayList<String> exports = new ArrayList<>();
        String cache = mDependency.getTrimDownloadCacheDir();
        String folder = mDependency.getPhoneAlbumDir(AlbumType.VIDEO);
        for (int i = 0; i < work.getUrls().length; i++) {
            origins.add(work.getUrls()[i]);
            exports.add(new File(cache, new File(work.getUrls()[i]).getName()).getPath());
        }
        Context context = getActivity().getApplicationContext();
        mDependency.startTrimDownload(origins, exports, data.getLongExtra("key_trim_begin", 0),
                data.getLongExtra("key_trim_end", -1), new IAlbumDependency.ITrimDownloadCallback() {
                    @Override
                    public void onProgressChange(int taskID, double progress) {
                    }

                    @Override
                    public void onError(int taskID, int errorCode, String errorDesc) {
                        sLogger.e("trim download failed: " + errorCode + " " + errorDesc);
                        mMainHandler.post(() -> Toast.makeText(context, "The segment was not downloaded (" + errorCode + ")", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onComplete(int taskID, ArrayList<String> fileList, long fileSize) {
                        for (String path : fileList) {
                            File segment = new File(path);
                            if (!segment.renameTo(new File(folder, segment.getName()))) {
                                sLogger.e("segment not moved to " + folder + ": " + path);
                            }
                        }
                        mMainHandler.post(() -> {
                            Toast.makeText(context, "Segment downloaded", Toast.LENGTH_SHORT).show();
                            if (isAdded()) {
                                refresh();
                            }
                        });
                    }

                    @Override
                    public void onCanceled(int taskID) {
                    }
                });
    }

    /** Reads the works again once the download ended (checked twice a second, for a minute). */
    private void waitForDownload(IWork work, int checks) {
        mMainHandler.postDelayed(() -> {
            if (work.containLocalWork() || checks >= 120) {
                refresh();
            } else {
                waitForDownload(work, checks + 1);
            }
        }, 500);
    }

    private void play(Activity activity, IWork work, List<IWork> workList) {
        mDependency.play(activity, REQUEST_CODE_PLAY, mLocation, work, workList, resultCode -> {
            if (resultCode != 0) {
                sLogger.e("player not opened for " + work.getName() + ": " + resultCode);
                Toast.makeText(activity, "This work cannot be played (" + resultCode + ")", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // endregion

    // region thumbnails

    private boolean hasThumbnail(IWork work) {
        return thumbnailPath(work) != null;
    }

    /** The album's own thumbnail when there is one, else the work's; null while neither exists. */
    private String thumbnailPath(IWork work) {
        if (mDependency != null && mDependency.isAlbumThumbnailExist(work)) {
            return mDependency.getAlbumThumbnailPath(work);
        }
        String url = work.getThumbnailUrl();
        if (work.isThumbnailExist() && url != null && new File(url).isFile()) {
            return url;
        }
        return null;
    }

    private void bindThumbnail(WorkHolder holder, IWork work) {
        String path = thumbnailPath(work);
        if (path == null) {
            holder.mImage.setImageDrawable(null);
            String key = work.getIdenticalKey();
            if (mDependency != null && mThumbnailRequested.add(key)) {
                mDependency.startLoadThumbnail(work, new IAlbumDependency.ILoadThumbnailListener() {
                    @Override
                    public void onSuccess(IWork loaded) {
                        mMainHandler.post(() -> notifyWorkChanged(loaded));
                    }

                    @Override
                    public void onFail(IWork failed) {
                        // Stays requested, so a work without a thumbnail is not asked for again.
                        sLogger.d("no thumbnail for " + failed.getName());
                    }
                });
            }
            return;
        }
        Bitmap cached = mThumbnails.get(path);
        if (cached != null) {
            holder.mImage.setImageBitmap(cached);
            return;
        }
        holder.mImage.setImageDrawable(null);
        ExecutorService decoder = mDecoder;
        if (decoder == null) {
            return;
        }
        decoder.execute(() -> {
            Bitmap bitmap = decode(path);
            if (bitmap == null) {
                return;
            }
            mMainHandler.post(() -> {
                mThumbnails.put(path, bitmap);
                if (holder.mWork == work) {
                    holder.mImage.setImageBitmap(bitmap);
                }
            });
        });
    }

    /** The picture at path, scaled down to about the cell's size; null when it cannot be read. */
    private static Bitmap decode(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE / 2) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            sLogger.e("thumbnail " + path + " not read: " + e);
            return null;
        }
    }

    private void notifyWorkChanged(IWork work) {
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mWorks.size(); i++) {
            if (mWorks.get(i).getIdenticalKey().equals(work.getIdenticalKey())) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    // endregion

    private static String durationText(IWork work) {
        if (!work.isVideo()) {
            return "";
        }
        long seconds = work.getDurationInS();
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // An empty list shows one item: the app's empty view for that place.
            return mWorks.isEmpty() ? 1 : mWorks.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (!mWorks.isEmpty()) {
                return TYPE_WORK;
            }
            if (mLocation == AlbumLocation.PHONE) {
                return TYPE_EMPTY_PHONE;
            }
            return mDependency != null && mDependency.isCameraReady()
                    ? TYPE_EMPTY_CAMERA_CONNECTED + mType.ordinal() : TYPE_EMPTY_CAMERA_DISCONNECTED;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_WORK) {
                return new WorkHolder(parent.getContext());
            }
            IAlbumDependency.IEmptyView emptyView = null;
            Activity activity = getActivity();
            if (mDependency != null) {
                if (viewType >= TYPE_EMPTY_CAMERA_CONNECTED) {
                    emptyView = mDependency.getCameraConnectEmptyView(AlbumType.values()[viewType - TYPE_EMPTY_CAMERA_CONNECTED]);
                } else if (activity instanceof FrameworksActivity) {
                    emptyView = viewType == TYPE_EMPTY_PHONE
                            ? mDependency.getPhoneAlbumEmptyView((FrameworksActivity) activity, parent)
                            : mDependency.getCameraDisconnectEmptyView((FrameworksActivity) activity);
                }
            }
            if (emptyView != null && emptyView.getViewHolder() != null) {
                return emptyView.getViewHolder();
            }
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 96, 0, 96);
            text.setText(viewType == TYPE_EMPTY_CAMERA_DISCONNECTED ? "No camera connected" : "No works");
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof WorkHolder) || position >= mWorks.size()) {
                return;
            }
            WorkHolder workHolder = (WorkHolder) holder;
            IWork work = mWorks.get(position);
            workHolder.mWork = work;
            workHolder.mDuration.setText(durationText(work));
            workHolder.itemView.setContentDescription(work.getName());
            workHolder.itemView.setOnClickListener(v -> onWorkClicked(work));
            workHolder.itemView.setOnLongClickListener(v -> {
                onWorkLongClicked(work);
                return true;
            });
            bindThumbnail(workHolder, work);
        }
    }

    private static class WorkHolder extends RecyclerView.ViewHolder {

        final ImageView mImage;
        final TextView mDuration;
        IWork mWork;

        WorkHolder(Context context) {
            super(new SquareFrameLayout(context));
            FrameLayout frame = (FrameLayout) itemView;
            int margin = (int) (1 * context.getResources().getDisplayMetrics().density);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            frame.setLayoutParams(params);
            frame.setBackgroundColor(0xFF303030);
            mImage = new ImageView(context);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(mImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mDuration = new TextView(context);
            mDuration.setTextColor(Color.WHITE);
            mDuration.setTextSize(12);
            mDuration.setShadowLayer(2, 0, 0, Color.BLACK);
            mDuration.setPadding(8, 4, 8, 4);
            frame.addView(mDuration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
    }

    /** A cell as high as it is wide. */
    private static class SquareFrameLayout extends FrameLayout {

        SquareFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
