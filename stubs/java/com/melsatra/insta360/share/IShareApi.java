/*
 * Stand-in for the maker's share module: its API to the app. A share goes in two steps: the
 * person picks a target (selectShareTarget), then the work is shared to it (shareSingle). The
 * social networks' services are not rebuilt: every target opens Android's share sheet with the
 * work's files on the phone, or the module says why it cannot. Called members only.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;

import java.util.List;

public interface IShareApi extends IApi {

    /** The kinds of targets a work can go to (getShareTargetTypeByWork). */
    int SHARE_TARGET_TYPE_PHOTO = 1;
    int SHARE_TARGET_TYPE_VIDEO = 2;

    /** Result codes of the listeners: 0 is success. */
    int RESULT_SUCCESS = 0;
    /** None of the work's files is on the phone (a camera work not downloaded yet). */
    int ERROR_NOT_ON_PHONE = -1;
    /** The app offers no file provider for the files. */
    int ERROR_NO_FILE_PROVIDER = -2;
    /** No app on the phone takes such files. */
    int ERROR_NO_APP = -3;

    interface IOnShareTargetSelectListener {
        void onShareTargetSelected(String targetType, String targetName);
    }

    interface IOnShareListener {
        /** Whether the work can go to the target; a non-zero code ends the share. */
        void onCheckSupportShareResult(int checkResultCode, String shareTargetName, String checkFailMessage);

        /** A sign-in to the target's service; never asked here, as nobody signs in. */
        void onLoginResult(int loginResultCode, String shareTargetName, String requestUrl);

        /** The share sheet opened (0), or why it could not. */
        void onShareResult(int shareResultCode, String shareTargetName, String shareRequestId, String requestUrl);
    }

    /** SHARE_TARGET_TYPE_VIDEO for videos, else SHARE_TARGET_TYPE_PHOTO. */
    int getShareTargetTypeByWork(IWork work);

    /** Lets the person pick one target of that kind, under that title. */
    void selectShareTarget(FrameworksActivity activity, int shareTargetType, String title,
                           IOnShareTargetSelectListener listener);

    /** Shares the work's files to the target, with the text (may be null). */
    void shareSingle(FrameworksActivity activity, String shareTarget, IWork work, String shareText,
                     IOnShareListener listener);

    /**
     * As above, for a work played with these parameters. The edited export is not rebuilt, so the
     * work's own files go out; the parameters are only logged.
     */
    void shareSingle(FrameworksActivity activity, String shareTarget, IWork work,
                     INewPlayerView.PlayerParams playerParams, String shareText, IOnShareListener listener);

    /** Shares the files of all the works at once; failures are told on screen. */
    void shareAlbum(FrameworksActivity activity, List<IWork> workList, List<IWork> selectedTrackList);
}
