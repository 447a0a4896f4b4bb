/*
 * Stand-in for the native library "DominantColors" (libDominantColors.so), which
 * com.meizu.media.common.utils.DominantColors loads. All five of its natives work on the
 * bitmap's own pixels:
 * - nativeProcess: the dominant colour: pixels (alpha >= 128) are counted in 8x8x8 colour boxes
 *   and the average of the fullest box is returned as 0xAARRGGBB (0 when nothing is opaque);
 * - nativeProcessICO: the same for an icon, leaving out near-white, near-black and grey pixels
 *   (an icon's background and outline) unless nothing else is left;
 * - nativeFillColor: lays the bitmap over the opaque colour, so transparent parts take it;
 * - nativeTopEdge: fades the top quarter of rows from transparent at the top edge to as it was;
 * - nativeGetDarkenLightColorRatio: writes into darken[0] and light[0] the percentages of
 *   opaque pixels whose luminance is below 128 and at or above it.
 */
#include "bitmap.h"

#define CLASS_FN(name) Java_com_meizu_media_common_utils_DominantColors_##name
#define BOXES 512 /* 8 levels of each of R, G, B */

static int colourful(uint32_t c) {
    int mx = R_OF(c), mn = R_OF(c), l = LUMA(c);
    if ((int) G_OF(c) > mx) mx = G_OF(c);
    if ((int) B_OF(c) > mx) mx = B_OF(c);
    if ((int) G_OF(c) < mn) mn = G_OF(c);
    if ((int) B_OF(c) < mn) mn = B_OF(c);
    return l > 24 && l < 232 && mx - mn >= 24;
}

static jint dominant(const uint32_t *px, int n, int icon) {
    unsigned count[BOXES] = {0};
    uint64_t sum[BOXES][3] = {{0}};
    int i, best = -1;
    for (i = 0; i < n; i++) {
        uint32_t c = px[i];
        int box;
        if (A_OF(c) < 128 || (icon && !colourful(c))) continue;
        box = (R_OF(c) >> 5) << 6 | (G_OF(c) >> 5) << 3 | B_OF(c) >> 5;
        count[box]++;
        sum[box][0] += R_OF(c); sum[box][1] += G_OF(c); sum[box][2] += B_OF(c);
    }
    for (i = 0; i < BOXES; i++) {
        if (count[i] > 0 && (best < 0 || count[i] > count[best])) best = i;
    }
    if (best < 0) {
        return icon ? dominant(px, n, 0) : 0;
    }
    return (jint) ARGB(0xff, (uint32_t) (sum[best][0] / count[best]), (uint32_t) (sum[best][1] / count[best]),
            (uint32_t) (sum[best][2] / count[best]));
}

JNIEXPORT jint JNICALL CLASS_FN(nativeProcess)(JNIEnv *env, jclass cls, jobject bitmap, jint w, jint h) {
    uint32_t *px = bitmap_read(env, bitmap, w, h);
    jint color = px == NULL ? 0 : dominant(px, w * h, 0);
    free(px);
    return color;
}

JNIEXPORT jint JNICALL CLASS_FN(nativeProcessICO)(JNIEnv *env, jclass cls, jobject bitmap, jint w, jint h) {
    uint32_t *px = bitmap_read(env, bitmap, w, h);
    jint color = px == NULL ? 0 : dominant(px, w * h, 1);
    free(px);
    return color;
}

JNIEXPORT void JNICALL CLASS_FN(nativeFillColor)(JNIEnv *env, jclass cls, jobject bitmap, jint w, jint h, jint color) {
    uint32_t *px = bitmap_read(env, bitmap, w, h), bg = (uint32_t) color;
    int i;
    if (px == NULL) return;
    for (i = 0; i < w * h; i++) {
        uint32_t c = px[i], a = A_OF(c);
        px[i] = ARGB(0xff, (R_OF(c) * a + R_OF(bg) * (255 - a)) / 255,
                (G_OF(c) * a + G_OF(bg) * (255 - a)) / 255, (B_OF(c) * a + B_OF(bg) * (255 - a)) / 255);
    }
    bitmap_write(env, bitmap, w, h, px);
}

JNIEXPORT void JNICALL CLASS_FN(nativeTopEdge)(JNIEnv *env, jclass cls, jobject bitmap, jint w, jint h) {
    uint32_t *px = bitmap_read(env, bitmap, w, h);
    int x, y, rows = h / 4;
    if (px == NULL) return;
    for (y = 0; y < rows; y++) {
        for (x = 0; x < w; x++) {
            uint32_t c = px[(size_t) y * w + x];
            px[(size_t) y * w + x] = (c & 0xffffff) | (uint32_t) (A_OF(c) * y / rows) << 24;
        }
    }
    bitmap_write(env, bitmap, w, h, px);
}

JNIEXPORT void JNICALL CLASS_FN(nativeGetDarkenLightColorRatio)(JNIEnv *env, jclass cls, jobject bitmap,
        jint w, jint h, jintArray darken, jintArray light) {
    uint32_t *px = bitmap_read(env, bitmap, w, h);
    int i, dark = 0, opaque = 0;
    jint ratio;
    if (px == NULL) return;
    for (i = 0; i < w * h; i++) {
        if (A_OF(px[i]) < 128) continue;
        opaque++;
        if (LUMA(px[i]) < 128) dark++;
    }
    free(px);
    if ((*env)->GetArrayLength(env, darken) < 1 || (*env)->GetArrayLength(env, light) < 1) return;
    ratio = opaque == 0 ? 0 : (jint) ((long long) dark * 100 / opaque);
    (*env)->SetIntArrayRegion(env, darken, 0, 1, &ratio);
    ratio = opaque == 0 ? 0 : 100 - ratio;
    (*env)->SetIntArrayRegion(env, light, 0, 1, &ratio);
}
