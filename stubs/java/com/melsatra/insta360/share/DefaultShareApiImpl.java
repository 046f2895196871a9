/*
 * Stand-in for the maker's share module: the default share API. No social network's service is
 * reached (nobody signs in, nothing is uploaded): whatever target is picked, the work's files on
 * the phone go to Android's share sheet through the app's file provider (IShareDependency), and
 * when that cannot be done the module says why, on screen and to the listener.
 */
package com.melsatra.insta360.share;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class DefaultShareApiImpl implements IShareApi {

    private static final Logger sLogger = Logger.getLogger(DefaultShareApiImpl.class);

    /** The targets offered for photos and for videos: {type, name}. "system" is the share sheet itself. */
    private static final String[][] PHOTO_TARGETS = {
            {"facebook", "Facebook"}, {"twitter", "Twitter"}, {"instagram", "Instagram"}, {"system", "More"}};
    private static final String[][] VIDEO_TARGETS = {
            {"youtube", "YouTube"}, {"facebook", "Facebook"}, {"twitter", "Twitter"}, {"system", "More"}};

    private final IShareDependency mShareDependency;

    public DefaultShareApiImpl(IShareDependency shareDependency) {
        mShareDependency = shareDependency;
    }

    @Override
    public int getShareTargetTypeByWork(IWork work) {
        return work != null && work.isVideo() ? SHARE_TARGET_TYPE_VIDEO : SHARE_TARGET_TYPE_PHOTO;
    }

    @Override
    public void selectShareTarget(FrameworksActivity activity, int shareTargetType, String title,
                                  IOnShareTargetSelectListener listener) {
        String[][] targets = shareTargetType == SHARE_TARGET_TYPE_VIDEO ? VIDEO_TARGETS : PHOTO_TARGETS;
        String[] names = new String[targets.length];
        for (int i = 0; i < targets.length; i++) {
            names[i] = targets[i][1];
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        listener.onShareTargetSelected(targets[which][0], targets[which][1]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void shareSingle(FrameworksActivity activity, String shareTarget, IWork work, String shareText,
                            IOnShareListener listener) {
        shareSingle(activity, shareTarget, work, null, shareText, listener);
    }

    @Override
    public void shareSingle(FrameworksActivity activity, String shareTarget, IWork work,
                            INewPlayerView.PlayerParams playerParams, String shareText, IOnShareListener listener) {
        // This stub only logs playerParams and shares the work's files as they are on the phone,
        // so the parameters never change what is sent.
        sLogger.d("share " + (work != null ? work.getName() : null) + " to " + shareTarget
                + (playerParams != null ? " (edits not exported: " + playerParams + ")" : ""));
        List<File> files = localFiles(Collections.singletonList(work));
        if (files.isEmpty()) {
            fail(activity, listener, true, ERROR_NOT_ON_PHONE, shareTarget,
                    "The work is not on the phone; download it first");
            return;
        }
        ArrayList<Uri> uris = contentUris(activity, files);
        if (uris == null) {
            fail(activity, listener, true, ERROR_NO_FILE_PROVIDER, shareTarget, "This app cannot hand files to other apps");
            return;
        }
        if (listener != null) {
            listener.onCheckSupportShareResult(RESULT_SUCCESS, shareTarget, null);
        }
        // Whatever shareTarget names, the files go to Android's share sheet, and the target only
        // sets the chooser's title. Nothing signs in to or uploads to a service, so onLoginResult
        // is never called here.
        String requestId = startShareSheet(activity, uris, mimeType(files, work.isVideo()), shareText, shareTarget);
        if (requestId == null) {
            fail(activity, listener, false, ERROR_NO_APP, shareTarget, "No app on the phone can share this work");
        } else if (listener != null) {
            listener.onShareResult(RESULT_SUCCESS, shareTarget, requestId, null);
        }
    }

    @Override
    public void shareAlbum(FrameworksActivity activity, List<IWork> workList, List<IWork> selectedTrackList) {
        List<File> files = localFiles(workList);
        sLogger.d("share album of " + (workList != null ? workList.size() : 0) + " works, " + files.size() + " files on the phone");
        if (files.isEmpty()) {
            fail(activity, null, true, ERROR_NOT_ON_PHONE, null, "The works are not on the phone; download them first");
            return;
        }
        ArrayList<Uri> uris = contentUris(activity, files);
        if (uris == null) {
            fail(activity, null, true, ERROR_NO_FILE_PROVIDER, null, "This app cannot hand files to other apps");
            return;
        }
        if (startShareSheet(activity, uris, mimeType(files, false), null, null) == null) {
            fail(activity, null, false, ERROR_NO_APP, null, "No app on the phone can share these works");
        }
    }

    /** The works' files that are on the phone, each once, in order. */
    private static List<File> localFiles(List<IWork> works) {
        Set<File> files = new LinkedHashSet<>();
        if (works != null) {
            for (IWork work : works) {
                String[] urls = work != null ? work.getUrls() : null;
                if (urls == null) {
                    continue;
                }
                for (String url : urls) {
                    if (!TextUtils.isEmpty(url) && new File(url).isFile()) {
                        files.add(new File(url));
                    }
                }
            }
        }
        return new ArrayList<>(files);
    }

    /** content: addresses of the files through the app's provider, or null when it has none for them. */
    private ArrayList<Uri> contentUris(Context context, List<File> files) {
        String authority = mShareDependency != null ? mShareDependency.getFileProviderAuthority() : null;
        if (TextUtils.isEmpty(authority)) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (File file : files) {
                uris.add(FileProvider.getUriForFile(context, authority, file));
            }
        } catch (RuntimeException e) {
            // No such provider declared, or it does not cover the file's folder.
            sLogger.e("no content address for the files through " + authority + ": " + e);
            return null;
        }
        return uris;
    }

    private static String mimeType(List<File> files, boolean isVideo) {
        String common = null;
        for (File file : files) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.US);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type == null) {
                // The camera's own formats (.insp, .insv) are JPEG and MP4 inside.
                type = extension.equals("insv") || extension.equals("mp4") ? "video/mp4"
                        : extension.equals("insp") || extension.equals("jpg") ? "image/jpeg"
                        : isVideo ? "video/*" : "image/*";
            }
            if (common == null) {
                common = type;
            } else if (!common.equals(type)) {
                String major = type.substring(0, type.indexOf('/'));
                common = common.startsWith(major + "/") ? major + "/*" : "*/*";
            }
        }
        return common != null ? common : "*/*";
    }

    /** Opens the share sheet; the request's id, or null when no app takes such files. */
    private static String startShareSheet(FrameworksActivity activity, ArrayList<Uri> uris, String mimeType,
                                          String text, String targetName) {
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        ClipData clipData = ClipData.newRawUri(null, uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clipData.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        String title = TextUtils.isEmpty(targetName) || "system".equals(targetName) ? "Share" : "Share to " + displayName(targetName);
        activity.startActivity(Intent.createChooser(intent, title));
        return UUID.randomUUID().toString();
    }

    private static String displayName(String targetType) {
        for (String[][] targets : new String[][][]{PHOTO_TARGETS, VIDEO_TARGETS}) {
            for (String[] target : targets) {
                if (target[0].equals(targetType)) {
                    return target[1];
                }
            }
        }
        return targetType;
    }

    private static void fail(FrameworksActivity activity, IOnShareListener listener, boolean atCheck, int code,
                             String target, String message) {
        sLogger.e("share to " + target + " failed: " + code + " " + message);
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            if (atCheck) {
                listener.onCheckSupportShareResult(code, target, message);
            } else {
                listener.onShareResult(code, target, null, null);
            }
        }
    }
}
