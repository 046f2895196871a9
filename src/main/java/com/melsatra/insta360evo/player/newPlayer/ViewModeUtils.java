/*
 * Defines a fixed set of player view modes and groups them into five lists by the kind of work:
 * bullet time, 5.7K, ordinary video, and the VR180 variants of the latter two. Each mode is a
 * shared static ViewMode built from a name string, an integer ratio pair and numeric tuning
 * values. The lists are filled once when the class loads. Callers get copies of them from
 * getViewModeList, a default per work from getDefaultViewMode, a lookup by name across all lists,
 * or a copy filtered on getVersion().
 */
package com.melsatra.insta360evo.player.newPlayer;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.ViewMode;

import java.util.ArrayList;

/**
 * Holds only static members, and every ViewMode these methods return is one of the constants
 * below, so reference comparison between returned modes and the constants works.
 */
public class ViewModeUtils {

  //子弹时间比例列表
  public final static INewPlayerView.ViewMode BULLET_TIME_9X16 =
      new INewPlayerView.ViewMode("BULLET_TIME_9X16", 9, 16, 72.5f, 110f, 72.5f, 650f, 790f, 650f, 0);


  /**
   * The two integers match the ratio in the constant's name, here 1 and 1, and the leading string
   * is the key that getViewModeByName compares against.
   */
  public final static INewPlayerView.ViewMode BULLET_TIME_1X1 =
      new INewPlayerView.ViewMode("BULLET_TIME_1X1", 1, 1, 81.0F, 121.5f, 81.0F, 650f,790f,650f, 0);


  public final static INewPlayerView.ViewMode BULLET_TIME_4X3 =
      new INewPlayerView.ViewMode("BULLET_TIME_4X3", 4, 3, 85.0F, 130.0F, 85.0F,  650f,790f,650f, 0);


  public final static INewPlayerView.ViewMode BULLET_TIME_16X9 =
      new INewPlayerView.ViewMode("BULLET_TIME_16X9", 16, 9, 90.0F, 140.0F, 90.0F,  650f,790f,650f, 0);


  //5.7K比例列表
  public final static INewPlayerView.ViewMode VIDEO_5p7K_9X16 =
      new INewPlayerView.ViewMode("5.7K_VIDEO_9X16", 9, 16, 37.6f, 121f, 47.0f, 790f, 790f, 790f, 0);


  /**
   * The name string begins with "5.7K_VIDEO" while the field begins with VIDEO_5p7K, and lookup
   * uses the string, so callers must pass this spelling rather than the field name.
   */
  public final static INewPlayerView.ViewMode VIDEO_5p7K_9X16_RL =
      new INewPlayerView.ViewMode("5.7K_VIDEO_9X16_RL", 9, 16, 37.6f, 121f, 50f, 396f, 790f, 455f, 2);


  public final static INewPlayerView.ViewMode VIDEO_5p7K_1X1 =
      new INewPlayerView.ViewMode("5.7K_VIDEO_1X1", 1, 1, 37.6f, 133.65f, 43.0f, 790f, 790f, 790f, 0);


  public final static INewPlayerView.ViewMode VIDEO_5p7K_1X1_RL =
      new INewPlayerView.ViewMode("5.7K_VIDEO_1X1_RL", 1, 1, 37.6f, 125f, 40.0f, 697f, 790f, 700f, 2);


  public final static INewPlayerView.ViewMode VIDEO_5p7K_16X9 =
      new INewPlayerView.ViewMode("5.7K_VIDEO_16X9", 16, 9, 56.0f, 121f, 70.0f, 790f, 790f, 790f, 0);

  public final static INewPlayerView.ViewMode VIDEO_5p7K_16X9_RL =
      new INewPlayerView.ViewMode("5.7K_VIDEO_16X9_RL", 16, 9, 37.6f, 121f, 70.0f, 569f, 790f, 655f, 2);

  //    仅 16x9 可切换
  public final static INewPlayerView.ViewMode VIDEO_5p7K_16X9_LINEAR =
      new INewPlayerView.ViewMode("5.7K_VIDEO_16X9_LINEAR", 16, 9, 56.0f, 102f, 90.0f,  0f, 790f, 0f, 1);


  /**
   * Built from the same numeric arguments as VIDEO_5p7K_16X9_RL, differing only in the 47:20 ratio
   * and the name, so retuning one leaves the other unchanged.
   */
  public final static INewPlayerView.ViewMode VIDEO_5p7K_47X20 =
      new INewPlayerView.ViewMode("5.7K_VIDEO_47X20", 47, 20, 37.6f, 121f, 70.0f, 569f, 790f, 655f, 2);


  //普通比例列表
  public final static INewPlayerView.ViewMode NORMAL_VIDEO_9X16 =
      new INewPlayerView.ViewMode("NORMAL_VIDEO_9X16", 9, 16, 58.0f, 120f, 72.5f, 607f, 790f, 650f, 0);


  /**
   * Same numeric arguments as VIDEO_5p7K_9X16_RL, but a separate instance, so editing either one
   * does not affect the other.
   */
  public final static INewPlayerView.ViewMode NORMAL_VIDEO_9X16_RL =
      new INewPlayerView.ViewMode("NORMAL_VIDEO_9X16_RL", 9, 16, 37.6f, 121f, 50f, 396f, 790f, 455f, 2);

  public final static INewPlayerView.ViewMode NORMAL_VIDEO_1X1 =
      new INewPlayerView.ViewMode("NORMAL_VIDEO_1X1", 1, 1, 65f, 125f, 81.0f, 599f, 790f, 650f, 0);


  public final static INewPlayerView.ViewMode NORMAL_VIDEO_1X1_RL =
      new INewPlayerView.ViewMode("NORMAL_VIDEO_1X1_RL", 1, 1, 37.6f, 125f, 40.0f, 697f, 790f, 700f, 2);


  public final static INewPlayerView.ViewMode NORMAL_VIDEO_16X9 =
      new INewPlayerView.ViewMode("NORMAL_VIDEO_16X9", 16, 9, 72f, 154f, 90.0f, 611f, 790f, 650f, 0);

  public final static INewPlayerView.ViewMode NORMAL_VIDEO_16X9_RL =
      new INewPlayerView.ViewMode("NORMAL_VIDEO_16X9_RL", 16, 9, 37.6f, 121f, 70.0f, 569f, 790f, 655f, 2);

  public final static INewPlayerView.ViewMode NORMAL_VIDEO_16X9_LINEAR =
      new INewPlayerView.ViewMode("NORMAL_VIDEO_16X9_LINEAR", 16, 9, 62.0f, 140f, 90.0f, 0f,  790f, 0f,  1);


  /**
   * Shares every numeric argument with NORMAL_VIDEO_16X9_RL except the 47:20 ratio, mirroring how
   * the 5.7K family pairs its 47X20 and 16X9_RL modes.
   */
  public final static INewPlayerView.ViewMode NORMAL_VIDEO_47X20 =
      new INewPlayerView.ViewMode("NORMAL_VIDEO_47X20", 47, 20, 37.6f, 121f, 70.0f, 569f, 790f, 655f, 2);


  //VR180比例
  public final static INewPlayerView.ViewMode VR180_5p7K_VIDEO_9X16_RL =
      new INewPlayerView.ViewMode("VR180_5.7K_VIDEO_9X16_RL", 9, 16, 38f, 62f, 46f, 380, 600f, 460,  3);

  public final static INewPlayerView.ViewMode VR180_5p7K_VIDEO_1X1_RL =
      new INewPlayerView.ViewMode("VR180_5.7K_VIDEO_1X1_RL", 1, 1,  40f, 65f, 52f, 440, 780f, 660f,   3);

  public final static INewPlayerView.ViewMode VR180_5p7K_VIDEO_16X9_RL =
      new INewPlayerView.ViewMode("VR180_5.7K_VIDEO_16X9_RL", 16, 9,  52f, 66f, 62f, 440f, 1000f, 880f,   3);

  //    仅 16x9 可切换
  public final static INewPlayerView.ViewMode VR180_5p7K_VIDEO_16X9_LINEAR =
      new INewPlayerView.ViewMode("VR180_5.7K_VIDEO_16X9_LINEAR", 16, 9, 66f, 98f, 90f,  0, 0, 0,  3);


  public final static INewPlayerView.ViewMode VR180_NORMAL_VIDEO_9X16_RL =
      new INewPlayerView.ViewMode("VR180_NORMAL_VIDEO_9X16_RL", 9, 16, 34f, 62f, 50f, 340f, 600f, 490f,  3);

  public final static INewPlayerView.ViewMode VR180_NORMAL_VIDEO_1X1_RL =
      new INewPlayerView.ViewMode("VR180_NORMAL_VIDEO_1X1_RL", 1, 1,  34f, 65f, 54f, 400f, 780f, 680f,   3);

  public final static INewPlayerView.ViewMode VR180_NORMAL_VIDEO_16X9_RL =
      new INewPlayerView.ViewMode("VR180_NORMAL_VIDEO_16X9_RL", 16, 9,  50f, 66f, 61f, 420f, 1000f, 900f,   3);


  //    仅 16x9 可切换
  public final static INewPlayerView.ViewMode VR180_NORMAL_VIDEO_16X9_LINEAR =
      new INewPlayerView.ViewMode("VR180_NORMAL_VIDEO_16X9_LINEAR", 16, 9, 62f, 102f, 90f, 0, 0, 0,  3);


  /**
   * Created at declaration, while the other four lists are created in the static block. Static
   * initialisers run in textual order, so the block sees the constants already built. Moving the
   * block above their declarations would add null entries.
   */
  private static ArrayList<INewPlayerView.ViewMode> sViewModeListForBulletTime = new ArrayList<>();
  private static ArrayList<INewPlayerView.ViewMode> sViewModeListFor5p7K ;
  private static ArrayList<INewPlayerView.ViewMode> sViewModeListForNormalVideo ;
  private static ArrayList<INewPlayerView.ViewMode> sViewModeListForVR180_5p7K;
  private static ArrayList<INewPlayerView.ViewMode> sViewModeListForVR180NormalVideo;

  static {
    //子弹时间比例列表
    sViewModeListForBulletTime.add(BULLET_TIME_9X16);
    sViewModeListForBulletTime.add(BULLET_TIME_1X1);
    sViewModeListForBulletTime.add(BULLET_TIME_4X3);
    sViewModeListForBulletTime.add(BULLET_TIME_16X9);


    // Insertion order is the order callers receive, so the 5.7K list yields eight modes starting
    // with VIDEO_5p7K_9X16.
    sViewModeListFor5p7K=new ArrayList<>();
    sViewModeListFor5p7K.add(VIDEO_5p7K_9X16);
    sViewModeListFor5p7K.add(VIDEO_5p7K_9X16_RL);
    sViewModeListFor5p7K.add(VIDEO_5p7K_1X1);
    sViewModeListFor5p7K.add(VIDEO_5p7K_1X1_RL);
    sViewModeListFor5p7K.add(VIDEO_5p7K_16X9);
    sViewModeListFor5p7K.add(VIDEO_5p7K_16X9_RL);
    sViewModeListFor5p7K.add(VIDEO_5p7K_16X9_LINEAR);
    sViewModeListFor5p7K.add(VIDEO_5p7K_47X20);

    //普通比例列表
    sViewModeListForNormalVideo =new ArrayList<>();
    sViewModeListForNormalVideo.add(NORMAL_VIDEO_9X16);
    sViewModeListForNormalVideo.add(NORMAL_VIDEO_9X16_RL);
    sViewModeListForNormalVideo.add(NORMAL_VIDEO_1X1);
    sViewModeListForNormalVideo.add(NORMAL_VIDEO_1X1_RL);
    sViewModeListForNormalVideo.add(NORMAL_VIDEO_16X9);
    sViewModeListForNormalVideo.add(NORMAL_VIDEO_16X9_RL);
    sViewModeListForNormalVideo.add(NORMAL_VIDEO_16X9_LINEAR);
    sViewModeListForNormalVideo.add(NORMAL_VIDEO_47X20);

    //VR5.7K列表
    sViewModeListForVR180_5p7K=new ArrayList<>();
    sViewModeListForVR180_5p7K.add(VR180_5p7K_VIDEO_9X16_RL);
    sViewModeListForVR180_5p7K.add(VR180_5p7K_VIDEO_1X1_RL);
    sViewModeListForVR180_5p7K.add(VR180_5p7K_VIDEO_16X9_RL);
    sViewModeListForVR180_5p7K.add(VR180_5p7K_VIDEO_16X9_LINEAR);


    //VR普通视频列表
    sViewModeListForVR180NormalVideo=new ArrayList<>();
    sViewModeListForVR180NormalVideo.add(VR180_NORMAL_VIDEO_9X16_RL);
    sViewModeListForVR180NormalVideo.add(VR180_NORMAL_VIDEO_1X1_RL);
    sViewModeListForVR180NormalVideo.add(VR180_NORMAL_VIDEO_16X9_RL);
    sViewModeListForVR180NormalVideo.add(VR180_NORMAL_VIDEO_16X9_LINEAR);
  }



  /**
   * 依据视频格式获取相应的视窗比例列表
   */
  public static ArrayList<INewPlayerView.ViewMode> getViewModeList(IWork work) {
    // Bullet time is tested before resolution and VR180, so a bullet-time work always gets the
    // four bullet-time modes whatever its other flags. A null work throws NullPointerException
    // here.
    if (work.isBulletTime()){
      // Returns a new ArrayList so callers can reorder or remove entries without touching the
      // shared list. The ViewMode objects inside are still the shared constants.
      return new ArrayList<>(sViewModeListForBulletTime);
    }else if (work.is5p7K()){
      // VR180 is only consulted after the bullet-time check. A 5.7K VR180 work gets the four VR180
      // 5.7K modes, and a 5.7K non-VR work gets the eight 5.7K modes.
      if ( work.isVR180()){
        return new ArrayList<>(sViewModeListForVR180_5p7K);
      }else{
        return new ArrayList<>(sViewModeListFor5p7K);
      }

    }else{
      if(work.isVR180()){
        return new ArrayList<>(sViewModeListForVR180NormalVideo);
      }else{
        return new ArrayList<>(sViewModeListForNormalVideo);
      }

    }
  }

  /**
   * 依据work的格式获得默认比例
   */
  public static ViewMode getDefaultViewMode(IWork work) {
    // Follows the same branch order as getViewModeList, and each default returned is in the list
    // that method gives for the same work. For example, a non-VR ordinary work gets
    // NORMAL_VIDEO_9X16, the first of its eight modes.
    if (work.isBulletTime()){
      return BULLET_TIME_16X9;
    }else if (work.is5p7K()){
      if ( work.isVR180()){
        return VR180_5p7K_VIDEO_9X16_RL;
      }else{
        return VIDEO_5p7K_9X16;
      }

    }else{
      if(work.isVR180()){
        return VR180_NORMAL_VIDEO_9X16_RL;
      }else{
        return NORMAL_VIDEO_9X16;
      }

    }
  }

  /**
   * 通过viewMode的唯一标识viewModeName获得viewMode
   */
  public static ViewMode getViewModeByName(String viewModeName) {
    // Merges all five lists on every call rather than caching, giving 4 + 8 + 8 + 4 + 4 = 28 modes
    // to scan linearly.
    ArrayList<INewPlayerView.ViewMode> viewModeList=new ArrayList<>();
    viewModeList.addAll(sViewModeListForBulletTime);
    viewModeList.addAll(sViewModeListFor5p7K);
    viewModeList.addAll(sViewModeListForNormalVideo);
    viewModeList.addAll(sViewModeListForVR180_5p7K);
    viewModeList.addAll(sViewModeListForVR180NormalVideo);
    // The first match wins, in the merge order: bullet time, 5.7K, ordinary, VR180 5.7K, VR180
    // ordinary. The current name strings are all distinct, so this order only matters if a
    // duplicate name is added.
    for (ViewMode viewMode : viewModeList) {
      // A null name matches nothing, and so does a name absent from every list. Both fall through
      // to return null rather than throwing.
      if (viewModeName != null && viewModeName.equals(viewMode.getViewModeName())) {
        return viewMode;
      }
    }
    return null;
  }

  /**
   * 依据视频格式获取可转码成2.0的比例列表（version为0的比例）
   */
  public static ArrayList<ViewMode> getViewModeListForConvertVersion2(IWork work) {
    // Never returns null: if no mode for the work reports version 0, the result is an empty list.
    // The filter runs over the copy from getViewModeList, so the same bullet-time, 5.7K and VR180
    // branch order decides which family is inspected.
    ArrayList<ViewMode> viewModeList = new ArrayList<>();
    for (ViewMode viewMode : getViewModeList(work)) {
      if (viewMode.getVersion() == 0) {
        viewModeList.add(viewMode);
      }
    }
    return viewModeList;
  }

}
