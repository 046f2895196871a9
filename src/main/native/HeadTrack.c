/*
 * Stand-in for the head tracking library (libHeadTrack), which can't be had here: the native
 * methods of com.elvodor.mplayer3d.ht.HTJniLib that the app calls. There is no face model: in the
 * frame's luminance (the Y plane of an NV21 preview) it takes the pixels much darker than the
 * frame's mean as the eyes, the left and right halves of them (split at their middle) as the two
 * eyes, and reports
 *   [0..3] the box round them (x, y, width, height), [4..7] the left and right eye centres (x, y),
 *   [8] the number of dark pixels, [9] 1 when both eyes were found, else 0.
 */
#include <jni.h>
#include <string.h>

static int sWidth;
static int sHeight;
static double sValueA;
static double sValueB;

#define MIN_EYE_PIXELS 4

JNIEXPORT void JNICALL Java_com_elvodor_mplayer3d_ht_HTJniLib_FRInitilizationJ(JNIEnv *env, jclass cls, jint width, jint height) {
    sWidth = width;
    sHeight = height;
}

JNIEXPORT void JNICALL Java_com_elvodor_mplayer3d_ht_HTJniLib_FRTerminateJ(JNIEnv *env, jclass cls) {
    sWidth = 0;
    sHeight = 0;
}

JNIEXPORT void JNICALL Java_com_elvodor_mplayer3d_ht_HTJniLib_SetValue(JNIEnv *env, jclass cls, jdouble a, jdouble b) {
    sValueA = a;
    sValueB = b;
}

JNIEXPORT jintArray JNICALL Java_com_elvodor_mplayer3d_ht_HTJniLib_FRFaceDetectJ(JNIEnv *env, jclass cls, jbyteArray frame, jint width, jint height) {
    jint result[10];
    memset(result, 0, sizeof(result));
    jsize length = (*env)->GetArrayLength(env, frame);
    long pixels = (long) width * height;
    if (width > 0 && height > 0 && length >= pixels) {
        jbyte *y = (*env)->GetByteArrayElements(env, frame, NULL);
        long sum = 0;
        for (long i = 0; i < pixels; i++) {
            sum += (unsigned char) y[i];
        }
        int threshold = (int) (sum / pixels) - 48;
        long count = 0, sumX = 0;
        int left = width, top = height, right = -1, bottom = -1;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if ((unsigned char) y[(long) row * width + col] < threshold) {
                    count++;
                    sumX += col;
                    if (col < left) left = col;
                    if (col > right) right = col;
                    if (row < top) top = row;
                    if (row > bottom) bottom = row;
                }
            }
        }
        if (count > 0) {
            long middle = sumX / count;
            long n[2] = {0, 0}, sx[2] = {0, 0}, sy[2] = {0, 0};
            for (int row = top; row <= bottom; row++) {
                for (int col = left; col <= right; col++) {
                    if ((unsigned char) y[(long) row * width + col] < threshold) {
                        int side = col > middle;
                        n[side]++;
                        sx[side] += col;
                        sy[side] += row;
                    }
                }
            }
            result[0] = left;
            result[1] = top;
            result[2] = right - left + 1;
            result[3] = bottom - top + 1;
            result[8] = (jint) count;
            if (n[0] >= MIN_EYE_PIXELS && n[1] >= MIN_EYE_PIXELS) {
                result[4] = (jint) (sx[0] / n[0]);
                result[5] = (jint) (sy[0] / n[0]);
                result[6] = (jint) (sx[1] / n[1]);
                result[7] = (jint) (sy[1] / n[1]);
                result[9] = 1;
            }
        }
        (*env)->ReleaseByteArrayElements(env, frame, y, JNI_ABORT);
    }
    jintArray array = (*env)->NewIntArray(env, 10);
    (*env)->SetIntArrayRegion(env, array, 0, 10, result);
    return array;
}
