/*
 * Lets the person pick the nadir logo and previews it on a panorama. Two horizontal lists share
 * stored preferences: LogoTypeAdapter's tabs write LOGO_TYPE, LogoAdapter's items write LOGO_PATH,
 * and updateUI rebuilds the lists, slider visibility and preview from what is stored and from
 * LogoManager's current logo. Custom images are picked through the system picker, cropped and
 * scaled on a worker thread, saved as PNG files and selected; a long press deletes one after
 * confirmation. AdjustListener subclasses move the preview live and store size, rotation and alpha
 * when a drag ends. Every player call is guarded by mHasPreview, which is false when no photo
 * exists or it fails to load.
 */
package com.melsatra.insta360evo.setting.logo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.model.logo.Logo;
import com.melsatra.insta360evo.model.logo.LogoManager;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.utils.PanoramaPhotoFileFilter;
import com.melsatra.insta360evo.view.player.ChooseLogoPlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the logo put at the bottom (nadir) of panoramas: the Insta360 logo, no logo, or a
 * custom image. The tabs pick the type (kept under LOGO_TYPE), the list below the logo of that
 * type; in the custom tab the first tile adds an image from the phone (kept in the customized logo
 * folder) and a long press removes one. A custom logo's size, turn and opacity are set with the
 * sliders (LOGO_ANGLE, LOGO_ROTATION, LOGO_ALPHA). The newest panorama photo on the phone shows
 * the result as a little planet.
 */
public class ChooseLogoActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(ChooseLogoActivity.class);

    /**
     * Matched in onActivityResult to tell the picker's answer from other results.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final String TAG_DIALOG_DELETE_LOGO = "dialog_delete_logo";

    /** A custom logo covers 20 to 90 degrees of the sphere; 50 until set. */
    private static final int ANGLE_MIN = 20;
    private static final int ANGLE_MAX = 90;
    private static final int ANGLE_DEFAULT = 50;
    /** ChooseLogoPlayerView.setLogo draws a custom logo at 0.65 of its angle; the slider keeps that. */
    private static final float ANGLE_SCALE = 0.65f;
    /** Longest side of a custom logo image kept, in pixels. */
    private static final int CUSTOM_LOGO_SIZE = 512;

    private HeaderBar mHeaderBar;
    private ChooseLogoPlayerView mPlayerView;
    private TextView mTvNoPreview;
    private RecyclerView mTypeRecyclerView;
    private RecyclerView mLogoRecyclerView;
    private LinearLayout mLlAdjust;
    private TextView mTvSize;
    private TextView mTvRotation;
    private TextView mTvAlpha;
    private SeekBar mSbSize;
    private SeekBar mSbRotation;
    private SeekBar mSbAlpha;

    /**
     * Source of both the logo lists and the current logo; taken once in onCreateByFrameworks.
     */
    private LogoManager mLogoManager;
    private LogoTypeAdapter mLogoTypeAdapter;
    private LogoAdapter mLogoAdapter;
    /**
     * True only while a preview photo exists and has not failed to load; every call on mPlayerView
     * except onDestroy checks it.
     */
    private boolean mHasPreview;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ChooseLogoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_choose_logo);
        mHeaderBar = findViewById(R.id.choose_logo_activity_headerBar);
        mPlayerView = findViewById(R.id.choose_logo_activity_player);
        mTvNoPreview = findViewById(R.id.choose_logo_activity_tv_no_preview);
        mTypeRecyclerView = findViewById(R.id.choose_logo_activity_type_recycler_view);
        mLogoRecyclerView = findViewById(R.id.choose_logo_activity_logo_recycler_view);
        mLlAdjust = findViewById(R.id.choose_logo_activity_ll_adjust);
        mTvSize = findViewById(R.id.choose_logo_activity_tv_size);
        mTvRotation = findViewById(R.id.choose_logo_activity_tv_rotation);
        mTvAlpha = findViewById(R.id.choose_logo_activity_tv_alpha);
        mSbSize = findViewById(R.id.choose_logo_activity_sb_size);
        mSbRotation = findViewById(R.id.choose_logo_activity_sb_rotation);
        mSbAlpha = findViewById(R.id.choose_logo_activity_sb_alpha);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_bottom_logo));
        mTvNoPreview.setText(FrameworksStringUtils.getInstance().getString(R.string.choose_logo_no_preview));
        mTvSize.setText(FrameworksStringUtils.getInstance().getString(R.string.choose_logo_size));
        mTvRotation.setText(FrameworksStringUtils.getInstance().getString(R.string.choose_logo_rotation));
        mTvAlpha.setText(FrameworksStringUtils.getInstance().getString(R.string.choose_logo_alpha));

        // Made first: it makes sure a logo type is stored, which both adapters read.
        mLogoManager = LogoManager.getInstance();

        // Both adapters and mHasPreview must exist before updateUI, which fills the lists and
        // touches the player.
        initTypeList();
        initLogoList();
        initAdjust();
        initPlayer();
        updateUI();
    }

    private void initTypeList() {
        mTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mLogoTypeAdapter = new LogoTypeAdapter(this, mTypeRecyclerView);
        // One tab per LogoType, in enum order.
        mLogoTypeAdapter.setData(new ArrayList<>(Arrays.asList(Logo.LogoType.values())));
        mLogoTypeAdapter.setOnRVItemClickListener((parent, itemView, position) -> {
            Logo.LogoType logoType = mLogoTypeAdapter.getItem(position);
            // Tapping the tab already chosen stores nothing and skips the redraw.
            if (logoType != getLogoType()) {
                SharedPreferenceUtils.setString(EvoAppConstants.SharePreferenceKey.LOGO_TYPE, logoType.name());
                updateUI();
            }
        });
        mTypeRecyclerView.setAdapter(mLogoTypeAdapter);
    }

    private void initLogoList() {
        mLogoRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mLogoAdapter = new LogoAdapter(this, mLogoRecyclerView);
        mLogoAdapter.setOnRVItemClickListener((parent, itemView, position) -> {
            if (getLogoType() == Logo.LogoType.CUSTOM) {
                // In the custom tab position 0 is the add tile; any other position stores that
                // logo's id, which for custom logos is its file path, as LOGO_PATH.
                if (position == 0) {
                    pickImage();
                    return;
                }
                Logo logo = mLogoAdapter.getItem(position);
                SharedPreferenceUtils.setString(EvoAppConstants.SharePreferenceKey.LOGO_PATH, logo.getLogoId());
                updateUI();
            }
            // The other types hold one logo each, chosen with the tab.
        });
        // Returning true consumes the long press only when a delete dialog opens: custom tab, past
        // the add tile.
        mLogoAdapter.setOnRVItemLongClickListener((parent, itemView, position) -> {
            if (getLogoType() != Logo.LogoType.CUSTOM || position == 0) {
                return false;
            }
            showDeleteDialog(mLogoAdapter.getItem(position));
            return true;
        });
        mLogoRecyclerView.setAdapter(mLogoAdapter);
    }

    private void initAdjust() {
        // The bar runs from 0 to 70 and is offset by ANGLE_MIN: a stored angle of 50, or the
        // default, puts it at 30.
        mSbSize.setMax(ANGLE_MAX - ANGLE_MIN);
        mSbSize.setProgress(SharedPreferenceUtils.getInt(EvoAppConstants.SharePreferenceKey.LOGO_ANGLE, ANGLE_DEFAULT) - ANGLE_MIN);
        // Rotation is 0 to 360 with 0 by default; opacity is 0 to 100 with 100 by default.
        mSbRotation.setMax(360);
        mSbRotation.setProgress(SharedPreferenceUtils.getInt(EvoAppConstants.SharePreferenceKey.LOGO_ROTATION, 0));
        mSbAlpha.setMax(100);
        mSbAlpha.setProgress(SharedPreferenceUtils.getInt(EvoAppConstants.SharePreferenceKey.LOGO_ALPHA, 100));

        // The preview follows the slider; the value is kept when the finger lifts.
        mSbSize.setOnSeekBarChangeListener(new AdjustListener() {
            @Override
            void onValue(int progress, boolean save) {
                // For example progress 20 gives an angle of 40, shown as round(40 × 0.65) = 26 in
                // the preview and stored as 40.
                int angle = progress + ANGLE_MIN;
                if (mHasPreview) {
                    mPlayerView.setLogoAngle(Math.round(angle * ANGLE_SCALE));
                }
                if (save) {
                    SharedPreferenceUtils.setInt(EvoAppConstants.SharePreferenceKey.LOGO_ANGLE, angle);
                }
            }
        });
        mSbRotation.setOnSeekBarChangeListener(new AdjustListener() {
            @Override
            void onValue(int progress, boolean save) {
                if (mHasPreview) {
                    mPlayerView.setLogoRotation(progress);
                }
                if (save) {
                    SharedPreferenceUtils.setInt(EvoAppConstants.SharePreferenceKey.LOGO_ROTATION, progress);
                }
            }
        });
        mSbAlpha.setOnSeekBarChangeListener(new AdjustListener() {
            @Override
            void onValue(int progress, boolean save) {
                if (mHasPreview) {
                    mPlayerView.setLogoAlpha(progress);
                }
                if (save) {
                    SharedPreferenceUtils.setInt(EvoAppConstants.SharePreferenceKey.LOGO_ALPHA, progress);
                }
            }
        });
    }

    /**
     * Plays the newest panorama photo taken with the app, if any; the logo is put on once it is
     * loaded.
     */
    private void initPlayer() {
        File preview = findPreviewPhoto();
        mHasPreview = preview != null;
        mPlayerView.setVisibility(mHasPreview ? View.VISIBLE : View.GONE);
        mTvNoPreview.setVisibility(mHasPreview ? View.GONE : View.VISIBLE);
        if (!mHasPreview) {
            return;
        }
        mPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // Called on each change of load status; the logo is applied only once loading has
                // ended.
                if (!mPlayerView.isLoadingSource()) {
                    applyLogoToPlayer();
                }
            }

            @Override
            public void onSourceLoadError() {
                sLogger.e("preview photo failed to load: " + preview);
                // A load failure falls back to the no-preview text and turns off all later player
                // calls except onDestroy.
                mHasPreview = false;
                mPlayerView.setVisibility(View.GONE);
                mTvNoPreview.setVisibility(View.VISIBLE);
            }
        });
        mPlayerView.playSource(preview.getAbsolutePath());
    }

    /**
     * The newest file the PanoramaPhotoFileFilter accepts in the photo folder, by lastModified; on
     * a tie the one listed first wins. A missing or unreadable folder gives a null array and so no
     * preview, and a runtime failure also returns null.
     */
    private static File findPreviewPhoto() {
        try {
            File[] photos = new File(EvoPathUtils.getPhotoFolder()).listFiles(new PanoramaPhotoFileFilter());
            File newest = null;
            if (photos != null) {
                for (File photo : photos) {
                    if (newest == null || photo.lastModified() > newest.lastModified()) {
                        newest = photo;
                    }
                }
            }
            return newest;
        } catch (RuntimeException e) {
            sLogger.e("no preview photo: " + e);
            return null;
        }
    }

    /**
     * A missing or unknown stored type falls back to INSTA.
     */
    private static Logo.LogoType getLogoType() {
        String type = SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.LOGO_TYPE, null);
        try {
            return type == null ? Logo.LogoType.INSTA : Logo.LogoType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return Logo.LogoType.INSTA;
        }
    }

    /**
     * Tabs, logo list, sliders and preview after the type or the logo changed.
     */
    private void updateUI() {
        Logo.LogoType logoType = getLogoType();
        // The tabs redraw from the stored type, so the chosen tab follows it.
        mLogoTypeAdapter.notifyDataSetChanged();

        List<Logo> logos = new ArrayList<>();
        if (logoType == Logo.LogoType.CUSTOM) {
            // The add tile comes first; LogoAdapter reads the custom logos at position - 1.
            logos.add(null);
        }
        // In the custom tab the list is the add tile followed by LogoManager's custom logos; other
        // types get only their own logos.
        logos.addAll(mLogoManager.getLogoList(logoType));
        mLogoAdapter.setData(logos);

        // The sliders act on custom logos only.
        mLlAdjust.setVisibility(mLogoManager.getCurrentLogo().isCustomLogo() ? View.VISIBLE : View.GONE);
        applyLogoToPlayer();
    }

    private void applyLogoToPlayer() {
        // While the photo still loads nothing is applied; the player listener calls this again
        // once loading ends.
        if (!mHasPreview || mPlayerView.isLoadingSource()) {
            return;
        }
        // Enabling shows the current logo; "none" has nothing to show.
        mPlayerView.setLogoEnabled(mLogoManager.getCurrentLogo().getLogoType() != Logo.LogoType.NONE);
    }

    /**
     * Asks any app that can open an image; with none installed the chooser cannot start and an
     * error toast shows instead.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent,
                    FrameworksStringUtils.getInstance().getString(R.string.choose_logo_pick_image)), REQUEST_CODE_PICK_IMAGE);
        } catch (android.content.ActivityNotFoundException e) {
            showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.choose_logo_add_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a content Uri, changes nothing.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addCustomLogo(data.getData());
        }
    }

    /**
     * Crops the picked image to its centre square, scales it down to at most CUSTOM_LOGO_SIZE and
     * keeps it as a PNG in the customized logo folder, off the main thread; it becomes the chosen
     * logo.
     */
    private void addCustomLogo(Uri uri) {
        showLoading();
        new Thread(() -> {
            // Stays null when saving throws, which the main-thread step below reports as a failed
            // add.
            String path = null;
            try {
                path = saveCustomLogo(uri);
            } catch (IOException | RuntimeException e) {
                sLogger.e("add custom logo failed: " + e);
            }
            final String savedPath = path;
            runOnUiThread(() -> {
                // A result that lands after the page started finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                if (savedPath == null) {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.choose_logo_add_fail));
                    return;
                }
                // Both keys are written before updateUI, so it opens the custom tab with the new
                // logo chosen.
                SharedPreferenceUtils.setString(EvoAppConstants.SharePreferenceKey.LOGO_TYPE, Logo.LogoType.CUSTOM.name());
                SharedPreferenceUtils.setString(EvoAppConstants.SharePreferenceKey.LOGO_PATH, savedPath);
                updateUI();
            });
        }, "add-custom-logo").start();
    }

    /**
     * Reads the image twice: once for its bounds only, then decoded with a power-of-two sample
     * size. Returns null for an image that cannot be read or written, and throws on stream errors.
     */
    private String saveCustomLogo(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Zero or negative bounds mean the stream could not be read as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves while the shorter side stays at least 512 after the next halving: a 4000 × 3000
        // image stops at inSampleSize 4, since 3000 / 8 = 375 falls below 512, and decodes to
        // about 1000 × 750.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= CUSTOM_LOGO_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            return null;
        }
        int side = Math.min(decoded.getWidth(), decoded.getHeight());
        // Centre square: for 1000 × 750, side 750 starts at x = 125, y = 0.
        Bitmap square = Bitmap.createBitmap(decoded, (decoded.getWidth() - side) / 2, (decoded.getHeight() - side) / 2, side, side);
        int size = Math.min(side, CUSTOM_LOGO_SIZE);
        // Scaled only when the square is larger than CUSTOM_LOGO_SIZE, so the 750 square becomes
        // 512 × 512 and a 300 square stays as it is.
        Bitmap scaled = size == side ? square : Bitmap.createScaledBitmap(square, size, size, true);

        // The millisecond timestamp in the name keeps each added logo in its own file.
        File file = new File(EvoPathUtils.getLogoCacheFolder(), "logo_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality argument; a false return means nothing usable was written.
            if (!scaled.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    private void showDeleteDialog(Logo logo) {
        new ConfirmDialog()
                .setTitle(R.string.choose_logo_delete_title)
                .setDescription(R.string.choose_logo_delete_description)
                .setDescriptionVisible(true)
                .setBtnPrimaryText(R.string.choose_logo_delete)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // A failed delete counts only if the file is still there, so a file
                        // already gone is treated as deleted.
                        File file = new File(logo.getLogoId());
                        if (!file.delete() && file.exists()) {
                            showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.choose_logo_delete_fail));
                            return;
                        }
                        // Deleting the chosen logo also drops LOGO_PATH, so nothing points to the
                        // removed file.
                        if (logo.getLogoId().equals(SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.LOGO_PATH, null))) {
                            SharedPreferenceUtils.remove(EvoAppConstants.SharePreferenceKey.LOGO_PATH);
                        }
                        updateUI();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_DELETE_LOGO);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasPreview) {
            mPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mHasPreview) {
            mPlayerView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The player is destroyed whether or not a preview played; the null check covers a page
        // torn down before its views were found.
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    /**
     * Reports each value while sliding and once more, to be kept, when the finger lifts.
     */
    private abstract static class AdjustListener implements SeekBar.OnSeekBarChangeListener {

        abstract void onValue(int progress, boolean save);

        /**
         * Only user moves report live values, so the setProgress calls in initAdjust neither move
         * the preview nor store anything.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                onValue(progress, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Stores the final position once per drag.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onValue(seekBar.getProgress(), true);
        }
    }
}
