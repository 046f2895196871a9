/*
 * Tests the album dependency and the main screen against a camera plugged in through the USB
 * adapter, whose card is a temporary directory named by the onecamera.sdcard property. setUp puts
 * one JPEG-encoded photo on that card, then opens the camera and waits until it is ready. Each
 * test then lists, downloads, deletes or displays works, polling through waitFor because the
 * camera and the album answer from other threads. tearDown closes the camera and waits for ABSENT,
 * so that the next test's fresh singleton starts from a camera that has stopped.
 */
package com.melsatra.insta360evo.app.dependency;

import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.Waits;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumWorksTest {

    private File mCameraPhoto;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton field makes getInstance build a new camera for each test, so no
        // status or connection carries over from an earlier test.
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        File card = Files.createTempDirectory("sdcard").toFile();
        // The camera reads its card directory from this property, and a new temporary directory
        // per test keeps one test's photos out of the next.
        System.setProperty("onecamera.sdcard", card.getPath());
        // With this property set the camera passes its activation check;
        // EvoCameraTest.activationCheck shows the check stopping once it is cleared, which is why
        // tearDown clears it.
        System.setProperty("onecamera.activeTime", "1600000000");
        // a photo the camera took before it was plugged in
        mCameraPhoto = new File(card, "DCIM/Camera01/IMG_20261201_101500_00_001.insp");
        mCameraPhoto.getParentFile().mkdirs();
        // The .insp file holds plain JPEG bytes of a single-colour 64x32 bitmap (see writePhoto).
        writePhoto(mCameraPhoto, 0xFF3366CC);
        // The device must be listed by the USB manager before init and openCamera pick the ADAPTER
        // connection.
        Phone.plugCamera();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> EvoCamera.getInstance().isReady());
    }

    @After
    public void tearDown() {
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        System.clearProperty("onecamera.activeTime");
    }

    @Test
    public void cameraWorkIsListedDownloadedToThePhoneAndDeleted() throws Exception {
        // Each list is read only after refresh has reported success, since getWorkList returns
        // whatever the last refresh found.
        AlbumDependencyImpl album = new AlbumDependencyImpl();
        refresh(album);
        assertTrue(album.getWorkList(AlbumLocation.PHONE, AlbumType.PHOTO).isEmpty());
        List<IWork> cameraPhotos = album.getWorkList(AlbumLocation.CAMERA, AlbumType.PHOTO);
        assertEquals(1, cameraPhotos.size());
        IWork work = cameraPhotos.get(0);
        assertTrue(album.getWorkList(AlbumLocation.CAMERA, AlbumType.VIDEO).isEmpty());

        work.startDownloadCameraWork();
        waitFor(work::containLocalWork);
        refresh(album);
        List<IWork> phonePhotos = album.getWorkList(AlbumLocation.PHONE, AlbumType.PHOTO);
        assertEquals(1, phonePhotos.size());
        File onPhone = new File(phonePhotos.get(0).getUrls()[0]);
        // Arrays.copyOf cuts the phone copy to the camera file's length, so only its first bytes
        // must match; a phone copy shorter than that is padded with zeros and fails.
        assertArrayEquals(Files.readAllBytes(mCameraPhoto.toPath()), java.util.Arrays.copyOf(
                Files.readAllBytes(onPhone.toPath()), (int) mCameraPhoto.length()));

        album.deleteWorkList(Collections.singletonList(phonePhotos.get(0)), true, true);
        // Deleting the phone work with both flags true is expected to remove the camera file as
        // well as the phone copy; the wait checks both.
        waitFor(() -> !mCameraPhoto.exists() && !onPhone.exists());
        refresh(album);
        assertTrue(album.getWorkList(AlbumLocation.PHONE, AlbumType.PHOTO).isEmpty());
        assertTrue(album.getWorkList(AlbumLocation.CAMERA, AlbumType.PHOTO).isEmpty());
        assertFalse(onPhone.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cellsShowThePicturesOnTheCameraAndTheirPhoneCopy() throws Exception {
        // setUp's photo was written before this mode applied: both pictures are written again
        writePhoto(mCameraPhoto, 0xFF3366CC);
        // Its name carries a later time than setUp's photo, so with newest first this red photo is
        // cell 0 and the blue one cell 1.
        writePhoto(new File(mCameraPhoto.getParentFile(), "IMG_20261201_102000_00_002.insp"), 0xFFCC3333);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.album_tab_camera).performClick();
        ViewGroup cells = main.findViewById(R.id.album_list);
        // the newest first
        waitFor(() -> cells.getChildCount() == 2 && colour(cells, 0) != 0 && colour(cells, 1) != 0);
        assertColour(0xFFCC3333, colour(cells, 0));
        assertColour(0xFF3366CC, colour(cells, 1));

        // Long-clicking the older, blue photo and choosing the dialog's first item is expected to
        // put a copy on the phone, which the phone tab then shows as its only cell.
        cells.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        main.findViewById(R.id.album_tab_phone).performClick();
        waitFor(() -> cells.getChildCount() == 1 && colour(cells, 0) != 0);
        assertColour(0xFF3366CC, colour(cells, 0));
    }

    /** The colour at the centre of the picture a cell shows; 0 while it shows none. */
    private static int colour(ViewGroup cells, int index) {
        android.view.View cell = cells.getChildAt(index);
        // The picture is taken as the cell's first child; a cell that is not a ViewGroup counts as
        // showing nothing.
        android.view.View image = cell instanceof ViewGroup ? ((ViewGroup) cell).getChildAt(0) : null;
        if (!(image instanceof ImageView) || !(((ImageView) image).getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red and skip alpha, each within 12 to allow
        // for JPEG loss; for 0xFF3366CC the blue byte 0xCC (204) accepts 192 to 216.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 12);
        }
    }

    private static void writePhoto(File file, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void emptyViewsShowWhenThereIsNothing() {
        // With the only photo gone, the phone album's empty title shows first; after the camera
        // closes, the camera tab must show its not-connected title instead.
        mCameraPhoto.delete();
        com.melsatra.insta360evo.app.MainActivity main = org.robolectric.Robolectric
                .buildActivity(com.melsatra.insta360evo.app.MainActivity.class).setup().get();
        waitFor(() -> shows(main, com.melsatra.insta360evo.R.id.album_empty_tv_title));
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        main.findViewById(com.melsatra.insta360evo.R.id.album_tab_camera).performClick();
        waitFor(() -> shows(main, com.melsatra.insta360evo.R.id.recycler_view_item_album_type_camera_album_not_connect_tv_title));
    }

    private static boolean shows(android.app.Activity activity, int id) {
        android.view.View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static void refresh(AlbumDependencyImpl album) {
        // Integer.MIN_VALUE marks that the callback has not run yet, and a result code of 0 is
        // required.
        int[] result = {Integer.MIN_VALUE};
        album.refreshWorkList(resultCode -> result[0] = resultCode);
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        assertEquals(0, result[0]);
    }

    /**
     * Album tests allow 15 seconds per wait.
     */
    private static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, 15000);
    }
}
