package com.melsatra.insta360evo.app.dependency;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360evo.player.newPlayer.RecordUtils;
import com.melsatra.insta360evo.player.newPlayer.ViewModeUtils;
import com.melsatra.insta360evo.player.newPlayer.data.PlayerSaveData;

import java.util.ArrayList;

/**
 * Helpers of the module dependencies.
 */
public class DependencyUtils {

    /**
     * How the work is to be played, from the edits the new player saved for it (trim, speed,
     * background music, view-angle tracks, motion blur, drifter optimisation, dashboard), for
     * sharing it from the album as it was edited. A work never edited gives parameters with
     * nothing set, which apply nothing.
     */
    public static INewPlayerView.PlayerParams getPlayerParams(IWork work) {
        INewPlayerView.PlayerParams playerParams = new INewPlayerView.PlayerParams();
        PlayerSaveData saveData = work != null ? RecordUtils.resumeRecord(work) : null;
        if (saveData == null) {
            return playerParams;
        }
        playerParams.setTrimStart(saveData.getTrimStart());
        playerParams.setTrimEnd(saveData.getTrimEnd());
        playerParams.setBgmUrl(saveData.getBgmUrl());
        playerParams.setBgmDuration(saveData.getBgmDuration());
        playerParams.setBgmOffset(saveData.getBgmOffset());
        playerParams.setBgmWeight(saveData.getBgmWeight());
        playerParams.setSpeedSectionList(saveData.getSpeedSectionList());
        if (saveData.getRecordList() != null) {
            playerParams.setRecordList(new ArrayList<>(saveData.getRecordList()));
        }
        if (saveData.getViewModeName() != null) {
            playerParams.setViewMode(ViewModeUtils.getViewModeByName(saveData.getViewModeName()));
        }
        playerParams.setMotionBlur(saveData.isMotionBlur());
        playerParams.setDrifterOptimize(saveData.isDrifterOptimize());
        if (saveData.isDashBoardSet()) {
            playerParams.setDashBoardSpeedOn(saveData.isDashBoardSpeedOn());
            playerParams.setDashBoardElevationOn(saveData.isDashBoardElevationOn());
            playerParams.setDashBoardDirectionOn(saveData.isDashBoardDirectionOn());
            playerParams.setDashBoardDistanceOn(saveData.isDashBoardDistanceOn());
            playerParams.setDashBoardGradeOn(saveData.isDashBoardGradeOn());
            playerParams.setDashBoardTrackOn(saveData.isDashBoardTrackOn());
            playerParams.setDashBoardUnitSystem(saveData.getDashBoardUnitSystem());
        }
        return playerParams;
    }
}
