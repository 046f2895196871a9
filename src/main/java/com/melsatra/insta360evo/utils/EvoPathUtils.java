/*
 * Builds absolute paths under the external storage root for the app's media, HDR and seamless
 * stitching work files, caches, downloads, thumbnails and splash assets. Nearly every getter adds
 * a constant from EvoAppConstants or FrameworksAppConstants to getRootPath() and passes the folder
 * through FileUtils.createDirectoryIfNeeded, so asking for a path also creates its directory. The
 * WithoutCreate variants build the same string without touching the file system. File-level
 * getters add a name stem, taken from the caller's photo name or URL, and a fixed extension to the
 * folder returned by the matching folder getter.
 */
package com.melsatra.insta360evo.utils;

import android.os.Environment;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360evo.export.ThumbnailGenerator;

import java.io.File;

public class EvoPathUtils {

    /**
     * Logger used only when a work name cannot be cut into a stem.
     */
    private static Logger sLogger = Logger.getLogger(EvoPathUtils.class);
    /**
     * Read once when the class loads; getRootPath reads it again if it is null.
     */
    private static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Fixed DCIM/Camera folder under the root, the one folder here not taken from a constants
     * class; getSnapshotPath writes into it.
     */
    public static String getDCIMFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + "/DCIM/Camera/");
    }

    public static String getPhotoFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL_PHOTO);
    }

    /**
     * Sticker photos share the photo folder, so both getters create and return the same directory.
     */
    public static String getStickerPhotoFolder() {
        return getPhotoFolder();
    }

    public static String getVideoFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL_VIDEO);
    }

    public static String getBulletTimeFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL_BULLET_TIME);
    }

    /**
     * Places one HDR exposure file inside the per-capture folder from getHDRUnusedFolder: the
     * result is root + DIR_MAIN_APP_HDR_UNUSED + front-name stem + separator + photofileUrl stem +
     * ".jpg".
     */
    public static String getHDRUnusedPath(String frontOriginalPhotoName, String photofileUrl) {
        return getHDRUnusedFolder(frontOriginalPhotoName)
                + FileUtils.removeFileExtension(photofileUrl)
                + ".jpg";
    }

    /**
     * 获取拍HDR全景照片中间保存的文件夹名称, 以 Dir_Main_AppHdrUnused 为根文件目录
     *
     * @param frontOriginalPhotoName
     * @return HDR_Unused 文件夹路径
     */
    public static String getHDRUnusedFolder(String frontOriginalPhotoName) {
        // The trailing File.separator lets a bare file name be added straight after, as
        // getHDRUnusedPath does; each capture gets its own subfolder keyed by the front photo's
        // stem.
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_APP_HDR_UNUSED
                + FileUtils.removeFileExtension(frontOriginalPhotoName)
                + File.separator);
    }

    /**
     * Same layout as getHDRUnusedPath but under DIR_MAIN_APP_HDR_USING; the extension is always
     * ".jpg", whatever extension photofileUrl carried.
     */
    public static String getHDRUsingPath(String frontOriginalPhotoName, String photofileUrl) {
        return getHDRUsingFolder(frontOriginalPhotoName)
                + FileUtils.removeFileExtension(photofileUrl)
                + ".jpg";
    }

    /**
     * 获取 HDR 文件夹路径
     *
     * @param frontOriginalPhotoName
     * @return
     */
    public static String getHDRUsingFolder(String frontOriginalPhotoName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_APP_HDR_USING
                + FileUtils.removeFileExtension(frontOriginalPhotoName)
                + File.separator);
    }

    /**
     * One stitched result per capture, named by the front photo's stem directly in the shared
     * stitch folder, so stitching the same capture again gives the same path.
     */
    public static String getHDRStitchPath(String frontOriginalPhotoName) {
        return getHDRStitchFolder()
                + FileUtils.removeFileExtension(frontOriginalPhotoName)
                + ".jpg";
    }

    /**
     * 获取 HDR 拼接后的图片文件夹路径
     *
     * @return
     */
    private static String getHDRStitchFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_CACHE_HDR_STITCH);
    }

    /**
     * Same string getHDRUsingFolder returns, but no directory is created, so calling it leaves the
     * file system untouched.
     */
    public static String getHDRUsingFolderWithoutCreate(String frontOriginalPhotoName) {
        return getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_APP_HDR_USING
                + FileUtils.removeFileExtension(frontOriginalPhotoName)
                + File.separator;
    }

    /**
     * Seamless counterpart of getHDRUnusedPath: per-capture folder under
     * DIR_MAIN_APP_SEAMLESS_UNUSED, file stem from photofileUrl, ".jpg" added.
     */
    public static String getSeamlessUnusedPath(String frontOriginalPhotoName, String photofileUrl) {
        return getSeamlessUnusedFolder(frontOriginalPhotoName)
                + FileUtils.removeFileExtension(photofileUrl)
                + ".jpg";
    }

    public static String getSeamlessUnusedFolder(String frontOriginalPhotoName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_APP_SEAMLESS_UNUSED
                + FileUtils.removeFileExtension(frontOriginalPhotoName)
                + File.separator);
    }

    public static String getSeamlessUsingPath(String frontOriginalPhotoName, String photofileUrl) {
        return getSeamlessUsingFolder(frontOriginalPhotoName)
                + FileUtils.removeFileExtension(photofileUrl)
                + ".jpg";
    }

    public static String getSeamlessUsingFolder(String frontOriginalPhotoName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_APP_SEAMLESS_USING
                + FileUtils.removeFileExtension(frontOriginalPhotoName)
                + File.separator);
    }

    /**
     * Same string as getSeamlessUsingFolder, built without creating anything.
     */
    public static String getSeamlessUsingFolderWithoutCreate(String frontOriginalPhotoName) {
        return getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_APP_SEAMLESS_USING
                + FileUtils.removeFileExtension(frontOriginalPhotoName)
                + File.separator;
    }

    /**
     * One ".jpg" per capture in the shared offset-optimized folder, keyed by the front photo's
     * stem.
     */
    public static String getOffsetOptimizedPath(String frontOriginalPhotoName) {
        return getOffsetOptimizedFolder()
                + FileUtils.removeFileExtension(frontOriginalPhotoName)
                + ".jpg";
    }

    /**
     * 获取 优化偏移角 图像的文件夹路径
     *
     * @return
     */
    private static String getOffsetOptimizedFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_APP_OFFSET_OPTIMIZED);
    }

    /**
     * Unlike the other builders, this keeps the full name with its extension: "IMG_A.insp" gives
     * "record_IMG_A.insp.gzip" in the project folder.
     */
    public static String getProjectPath(String frontOriginalPhotoName) {
        return getProjectFolder()
                + "record_" + frontOriginalPhotoName
                + ".gzip";
    }

    private static String getProjectFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_PROJECT_PLAYER);
    }

    /**
     * Creates the base folder first, then a subfolder named by the URL's stem, added directly to
     * the base path.
     */
    public static String getNakedEyeVedioFolder(String url) {
        return FileUtils.createDirectoryIfNeeded(getNakedEyeVideoBaseFolder() + FileUtils.removeFileExtension(url));
    }

    private static String getNakedEyeVideoBaseFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_APP_NAKED_EYE);
    }

    /**
     * 获取 Work 缩略图路径(通过完整文件路径计算出MD5)
     *
     * @param inputUrl 从 Work 里获取到的原始 URL
     * @return
     */
    public static String getWorkThumbnailPath(String cameraIP, String inputUrl) {
        // The file name is the MD5 of the full input URL, so works with the same name in different
        // paths get distinct thumbnails; the folder is per camera IP.
        return getWorkThumbnailFolder(cameraIP) + MD5Util.getMD5String(inputUrl) + ".jpg";
    }

    /**
     * 获取拍摄缩略图根目录
     *
     * @return
     */
    private static String getCaptureThumbnailRootFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_CACHE_CAPTURE_THUMBNAIL);
    }

    private static String getAlbumThumbnailRootFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_CACHE_ALBUM_THUMBNAIL);
    }

    /**
     * 获取 Work Dir 文件夹路径
     *
     * @param sourceIp
     * @return
     */
    public static String getWorkThumbnailFolder(String sourceIp) {
        // sourceIp is added as a raw folder name, so each source gets its own thumbnail cache.
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_CACHE_WORK_THUMB
                + sourceIp);
    }

    /**
     * Album thumbnails go in a subfolder named by the work's name stem, and the file is named by
     * ThumbnailGenerator's key for the work, so works whose names share a stem share a folder but
     * differ by key.
     */
    public static String getAlbumThumbnailPath(IWork iWork){
        return FileUtils.createDirectoryIfNeeded(getAlbumThumbnailRootFolder() + getWorkNameWithoutSuffix(iWork)) + File.separator
                + ThumbnailGenerator.getInstance().getThumbnailIdenticalKey(iWork) + ".jpg";
    }

    /**
     * Same layout as getAlbumThumbnailPath, under the capture thumbnail root.
     */
    public static String getCaptureThumbnailPath(IWork iWork){
        return FileUtils.createDirectoryIfNeeded(getCaptureThumbnailRootFolder() + getWorkNameWithoutSuffix(iWork)) + File.separator
                + ThumbnailGenerator.getInstance().getThumbnailIdenticalKey(iWork) + ".jpg";
    }

    /**
     * The name is cut at its first dot, so "VID_1.lrv.insv" gives "VID_1". A null name falls back
     * to "unknown1" and a name without a dot to "unknown2", so all such works share one thumbnail
     * folder.
     */
    private static String getWorkNameWithoutSuffix(IWork iWork){
        String workName = iWork.getName();
        if (workName == null){
            sLogger.e("getWorkNameWithoutSuffix, but name is null");
            return "unknown1";
        }
        int index = workName.indexOf(".");
        if (index < 0){
            sLogger.e("getWorkNameWithoutSuffix, but name do not contains (.)");
            return "unknown2";
        }
        return workName.substring(0, index);
    }

    /**
     * 获取 App 下载路径
     *
     * @return
     */
    public static String getAppDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_APP_APP);
    }

    /**
     * 获取相机固件版本下载路径
     *
     * @return
     */
    public static String getFirmwareDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_APP_FIRMWARE);
    }

    /**
     * 获取 Sample 下载路径
     *
     * @return
     */
    public static String getSampleDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_APP_SAMPLE);
    }

    /**
     * 获取 Logo 原图缓存目录
     *
     * @return
     */
    public static String getLogoOriginImgCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_CACHE_LOGO_ORIGINAL_IMG);
    }

    /**
     * 获取 Logo 缓存目录
     *
     * @return
     */
    public static String getLogoCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_APP_CUSTOMIZED_LOGO);
    }

    //封面基础路径
    public static String getDirMainAppSplashZipPath(boolean hasSerial) {
        // hasSerial picks one of the two zip folders; the Temp and Data getters below make the
        // same choice for unpacked files.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + (hasSerial
                ? EvoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_ZIP
                : EvoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_ZIP));
    }

    //解压后封面基础路径
    public static String getDirMainAppSplashTempPath(boolean hasSerial) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + (hasSerial
                ? EvoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_TEMP
                : EvoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_TEMP));
    }

    //解压后封面基础路径
    public static String getDirMainAppSplashDataPath(boolean hasSerial) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + (hasSerial
                ? EvoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_DATA
                : EvoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_DATA));
    }

    public static String getCacheDir() {
        return FileUtils.createDirectoryIfNeeded(
                getRootPath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE);
    }

    public static String getAlbumTrimDownloadCacheDir() {
        return FileUtils.createDirectoryIfNeeded(
                getRootPath() + EvoAppConstants.Constants.DIR_MAIN_CACHE_ALBUM_TRIM_DOWNLOAD);
    }

    /**
     * 获取 Root 根目录
     *
     * @return
     */
    private static String getRootPath() {
        // Fills ROOT_PATH from external storage if it is null and otherwise returns the cached
        // value.
        if (ROOT_PATH == null) {
            ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return ROOT_PATH;
    }

    public static String getNoMediaFilePath() {
        // Creates DIR_MAIN and returns the path of a ".nomedia" file inside it; the file itself is
        // not created here.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + FrameworksAppConstants.Constants.DIR_MAIN) + ".nomedia";
    }

    /**
     * 获取快照路径
     *
     * @param suffix 后缀名称
     * @return
     */
    public static String getSnapshotPath(String suffix) {
        // getIncreasingFileName receives a candidate full path
        // ".../DCIM/Camera/Snapshot_<suffix>.jpg", the folder and the extension, and the name it
        // returns is added to the DCIM folder; each of the three getDCIMFolder calls repeats the
        // create-if-needed check.
        return getDCIMFolder() + FrameworksSystemUtils.getIncreasingFileName(
                getDCIMFolder() + "Snapshot_" + suffix + ".jpg", getDCIMFolder(), ".jpg");
    }

    public static String getWorkGyroFileCachePath(String url) {
        // One ".gyro" cache file per work, named by the URL's stem; works whose URLs share a stem
        // map to the same file.
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_CACHE_WORK_GYRO_FILE)
                + FileUtils.removeFileExtension(url)
                + ".gyro";
    }

    public static String getWorkCalibrate3DOffsetCachePath(String url) {
        // Same naming as getWorkGyroFileCachePath, but in the 3D offset calibration folder and
        // with ".jpg".
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + EvoAppConstants.Constants.DIR_MAIN_CACHE_WORK_CALIBRATE_3D_OFFSET)
                + FileUtils.removeFileExtension(url)
                + ".jpg";
    }

    public static String getCacheExportDir() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + EvoAppConstants.Constants.DIR_MAIN_CACHE_EXPORT);
    }

}
