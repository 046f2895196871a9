package com.melsatra.insta360evo.player.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.utils.EvoPathUtils;

import org.rajawali3d.math.Matrix4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stickers for a photo: the person picks one of the round patches (the kind that covers the
 * tripod at the bottom of a panorama) and saves. The sticker is painted at the bottom of a copy of
 * the photo: in a 2:1 (equirectangular) picture, projected as a disc right below the viewer (the
 * nadir); in any other picture, flat at the bottom middle. Its size follows the field of view the
 * person had in the player (a quarter of it, across). The maker placed it through its panorama
 * renderer where the person looked; that renderer is not part of this app, so the view's rotation
 * and distance are not used. The copy goes to the phone's photo folder and becomes a work of the
 * album.
 * <p>
 * Results: RESULT_CODE_SAVED (1004) with the new work's id in KEY_STICKERED_ID;
 * RESULT_CODE_MAKE_FAIL (1005) when the photo could not be read or the copy not written;
 * RESULT_CODE_LIST_FAIL (1006) when the copy was written but the album did not list it;
 * RESULT_CANCELED when the person left without saving.
 */
public class StickerActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(StickerActivity.class);

    public static final int RESULT_CODE_SAVED = 1004;
    public static final int RESULT_CODE_MAKE_FAIL = 1005;
    public static final int RESULT_CODE_LIST_FAIL = 1006;
    public static final String KEY_STICKERED_ID = "key_stickered_id";

    private static final String KEY_WORK_ID = "key_work_id";
    private static final String KEY_FOV = "key_fov";

    /** The largest picture width worked on, so a big panorama fits in memory. */
    private static final int MAX_PICTURE_WIDTH = 4096;
    /** The sticker's size across, in degrees, as a share of the view's field of view... */
    private static final double STICKER_SHARE_OF_FOV = 0.25;
    /** ...kept within these bounds. */
    private static final double MIN_STICKER_DEGREES = 10;
    private static final double MAX_STICKER_DEGREES = 60;

    /** The stickers offered: round patches, drawn from their shape drawables. */
    private static final int[] STICKERS = {
            R.drawable.sticker_activity_patch_black,
            R.drawable.sticker_activity_patch_white,
            R.drawable.sticker_activity_patch_grey,
            R.drawable.sticker_activity_patch_amber,
    };

    private IWork mWork;
    private int mSelectedIndex = 0;
    private boolean mSaving;
    private TextView mSaveTextView;
    private StickerAdapter mAdapter;

    /**
     * gestureMatrix, fov and distance are the view the person had in the player; fov (degrees)
     * sizes the sticker.
     */
    public static void launchForResult(Activity activity, IWork work, Matrix4 gestureMatrix, double fov, double distance, int requestCode) {
        Intent intent = new Intent(activity, StickerActivity.class);
        intent.putExtra(KEY_WORK_ID, work.getId());
        intent.putExtra(KEY_FOV, fov);
        sLogger.d("sticker for " + work.getName() + ", fov " + fov + ", distance " + distance
                + (gestureMatrix != null ? ", view " + gestureMatrix : ""));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        mWork = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));
        if (mWork == null) {
            sLogger.e("sticker: no work " + getIntent().getIntExtra(KEY_WORK_ID, -1));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_sticker);
        FrameworksStringUtils strings = FrameworksStringUtils.getInstance();
        ((TextView) findViewById(R.id.sticker_activity_title)).setText(strings.getString(R.string.sticker_activity_title));
        ((TextView) findViewById(R.id.sticker_activity_hint)).setText(strings.getString(R.string.sticker_activity_hint));
        mSaveTextView = findViewById(R.id.sticker_activity_save);
        mSaveTextView.setText(strings.getString(R.string.sticker_activity_save));
        mSaveTextView.setOnClickListener(v -> save());
        findViewById(R.id.sticker_activity_back).setOnClickListener(v -> onBackPressed());

        String pictureUrl = getPictureUrl();
        if (pictureUrl != null) {
            Glide.with(this).load(pictureUrl).fitCenter().into((ImageView) findViewById(R.id.sticker_activity_picture));
        }

        RecyclerView recyclerView = findViewById(R.id.sticker_activity_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new StickerAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        if (mSaving) {
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        // The player that opened it is still there under it.
        return false;
    }

    private String getPictureUrl() {
        String[] urls = mWork.getUrls();
        return urls != null && urls.length > 0 ? urls[0] : null;
    }

    // region saving

    private void save() {
        if (mSaving) {
            return;
        }
        mSaving = true;
        mSaveTextView.setEnabled(false);
        showLoading();
        final String pictureUrl = getPictureUrl();
        final Bitmap sticker = drawSticker(STICKERS[mSelectedIndex]);
        final double stickerDegrees = Math.max(MIN_STICKER_DEGREES, Math.min(MAX_STICKER_DEGREES,
                getIntent().getDoubleExtra(KEY_FOV, 90) * STICKER_SHARE_OF_FOV));
        final File target = new File(EvoPathUtils.getStickerPhotoFolder(),
                "STICKER_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        new Thread(() -> {
            boolean made = makeStickeredPhoto(pictureUrl, sticker, stickerDegrees, target);
            runOnUiThread(() -> {
                if (!made) {
                    finishSaving(RESULT_CODE_MAKE_FAIL, null);
                    return;
                }
                // The album lists the new photo once it reads the phone's folders again.
                FileManager.getInstance().refreshOneWorkList(resultCode -> {
                    for (OneWork work : FileManager.getInstance().getAllOneWorkList()) {
                        String[] urls = work.getUrls();
                        if (urls != null && urls.length > 0 && target.getAbsolutePath().equals(new File(urls[0]).getAbsolutePath())) {
                            finishSaving(RESULT_CODE_SAVED, work);
                            return;
                        }
                    }
                    sLogger.e("sticker photo not listed: " + target);
                    finishSaving(RESULT_CODE_LIST_FAIL, null);
                });
            });
        }, "StickerSave").start();
    }

    private void finishSaving(int resultCode, IWork stickeredWork) {
        mSaving = false;
        if (isFinishing() || isDestroyed()) {
            return;
        }
        hideLoading();
        Intent data = new Intent();
        if (stickeredWork != null) {
            data.putExtra(KEY_STICKERED_ID, stickeredWork.getId());
        }
        setResult(resultCode, data);
        finish();
    }

    private Bitmap drawSticker(int drawableRes) {
        int size = 512;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable drawable = getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs off the main thread. */
    private static boolean makeStickeredPhoto(String pictureUrl, Bitmap sticker, double stickerDegrees, File target) {
        if (pictureUrl == null) {
            sLogger.e("sticker: the work has no picture");
            return false;
        }
        Bitmap picture;
        try {
            picture = decodePicture(pictureUrl);
        } catch (IOException | RuntimeException e) {
            sLogger.e("sticker: cannot read " + pictureUrl + ", " + e);
            return false;
        }
        if (picture == null) {
            sLogger.e("sticker: cannot decode " + pictureUrl);
            return false;
        }
        if (picture.getWidth() == picture.getHeight() * 2) {
            paintAtNadir(picture, sticker, Math.toRadians(stickerDegrees) / 2);
        } else {
            int side = (int) (Math.min(picture.getWidth(), picture.getHeight()) * stickerDegrees / 180);
            int left = (picture.getWidth() - side) / 2;
            int top = picture.getHeight() - side;
            new Canvas(picture).drawBitmap(sticker, null, new Rect(left, top, left + side, top + side), null);
        }
        File folder = target.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            sLogger.e("sticker: no folder " + folder);
            return false;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            if (!picture.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("not encoded");
            }
        } catch (IOException e) {
            sLogger.e("sticker: cannot write " + target + ", " + e);
            target.delete();
            return false;
        }
        return true;
    }

    /** A mutable copy of the picture, at most MAX_PICTURE_WIDTH wide. */
    private static Bitmap decodePicture(String url) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(url)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > MAX_PICTURE_WIDTH) {
            options.inSampleSize *= 2;
        }
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = open(url)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap == null || bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    private static InputStream open(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return new URL(url).openStream();
        }
        return new FileInputStream(url);
    }

    /**
     * Paints the sticker, seen from straight above, on the bottom of an equirectangular picture:
     * each pixel of the bottom rows within radius (radians) of the nadir takes the sticker's
     * colour at the same angle and distance from its centre, blended by the sticker's alpha.
     */
    private static void paintAtNadir(Bitmap picture, Bitmap sticker, double radius) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int rows = Math.min(height, (int) Math.ceil(radius / Math.PI * height));
        int top = height - rows;
        int[] pixels = new int[width * rows];
        picture.getPixels(pixels, 0, width, 0, top, width, rows);
        int stickerSize = sticker.getWidth();
        int[] stickerPixels = new int[stickerSize * stickerSize];
        sticker.getPixels(stickerPixels, 0, stickerSize, 0, 0, stickerSize, stickerSize);
        double half = stickerSize / 2.0;
        for (int row = 0; row < rows; row++) {
            // The angle from the nadir of this row's centre.
            double fromNadir = (height - (top + row + 0.5)) / height * Math.PI;
            double distance = Math.tan(fromNadir) / Math.tan(radius);
            if (distance > 1) {
                continue;
            }
            for (int column = 0; column < width; column++) {
                double longitude = (column + 0.5) / width * 2 * Math.PI;
                int sx = (int) (half + distance * half * Math.sin(longitude));
                int sy = (int) (half + distance * half * Math.cos(longitude));
                if (sx < 0 || sy < 0 || sx >= stickerSize || sy >= stickerSize) {
                    continue;
                }
                int color = stickerPixels[sy * stickerSize + sx];
                int alpha = Color.alpha(color);
                if (alpha == 0) {
                    continue;
                }
                int index = row * width + column;
                pixels[index] = blend(pixels[index], color, alpha);
            }
        }
        picture.setPixels(pixels, 0, width, 0, top, width, rows);
    }

    private static int blend(int under, int over, int alpha) {
        int red = (Color.red(over) * alpha + Color.red(under) * (255 - alpha)) / 255;
        int green = (Color.green(over) * alpha + Color.green(under) * (255 - alpha)) / 255;
        int blue = (Color.blue(over) * alpha + Color.blue(under) * (255 - alpha)) / 255;
        return Color.rgb(red, green, blue);
    }

    // endregion

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_activity, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.mImageView.setImageResource(STICKERS[position]);
            holder.itemView.setBackgroundResource(position == mSelectedIndex
                    ? R.drawable.bg_sticker_activity_item_selected : R.drawable.bg_sticker_activity_item);
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && !mSaving) {
                    mSelectedIndex = adapterPosition;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return STICKERS.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView mImageView;

            ViewHolder(View itemView) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.item_sticker_activity_image);
            }
        }
    }
}
