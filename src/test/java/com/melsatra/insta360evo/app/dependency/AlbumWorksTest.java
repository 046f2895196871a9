package com.melsatra.insta360evo.app.dependency;

import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.Waits;
import android.graphics.Bitmap;

import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

@RunWith(RobolectricTestRunner.class)
public class AlbumWorksTest {

    private File mCameraPhoto;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        File card = Files.createTempDirectory("sdcard").toFile();
        System.setProperty("onecamera.sdcard", card.getPath());
        System.setProperty("onecamera.activeTime", "1600000000");
        // a photo the camera took before it was plugged in
        mCameraPhoto = new File(card, "DCIM/Camera01/IMG_20261201_101500_00_001.insp");
        mCameraPhoto.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(mCameraPhoto)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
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
        assertArrayEquals(Files.readAllBytes(mCameraPhoto.toPath()), java.util.Arrays.copyOf(
                Files.readAllBytes(onPhone.toPath()), (int) mCameraPhoto.length()));

        album.deleteWorkList(Collections.singletonList(phonePhotos.get(0)), true, true);
        waitFor(() -> !mCameraPhoto.exists() && !onPhone.exists());
        refresh(album);
        assertTrue(album.getWorkList(AlbumLocation.PHONE, AlbumType.PHOTO).isEmpty());
        assertTrue(album.getWorkList(AlbumLocation.CAMERA, AlbumType.PHOTO).isEmpty());
        assertFalse(onPhone.exists());
    }

    @Test
    public void emptyViewsShowWhenThereIsNothing() {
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
        int[] result = {Integer.MIN_VALUE};
        album.refreshWorkList(resultCode -> result[0] = resultCode);
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        assertEquals(0, result[0]);
    }

    private static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, 15000);
    }
}
