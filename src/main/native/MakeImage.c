/*
 * Stand-in for the tuning screen's image library (libMakeImage), which can't be had here:
 * com.elvodor.mplayer3d.tune.TuningActivity loads it, and the app declares no native method of it,
 * so it holds none.
 */
#include <jni.h>
