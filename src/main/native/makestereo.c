/*
 * Stand-in for the stereo image library (libmakestereo), which can't be had here:
 * com.elvodor.mplayer3d.utils.pixyimage loads it; none of its native methods is called by the app,
 * so it holds none.
 */
#include <jni.h>
