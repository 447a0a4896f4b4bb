/*
 * Shared by the image stand-ins (imageproc.c, DominantColors.c): reads and writes an
 * android.graphics.Bitmap's pixels through its own Java methods getPixels/setPixels, as
 * unpremultiplied ARGB ints, row by row (the host's Bitmap offers no native pixel buffer).
 */
#ifndef STAND_IN_BITMAP_H
#define STAND_IN_BITMAP_H

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* Calls bitmap.getPixels or bitmap.setPixels (same signature) over the w x h area. */
static int bitmap_pixels(JNIEnv *env, jobject bitmap, int w, int h, uint32_t *px, int write) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID m = (*env)->GetMethodID(env, cls, write ? "setPixels" : "getPixels", "([IIIIIII)V");
    jintArray arr;
    if (m == NULL || (arr = (*env)->NewIntArray(env, w * h)) == NULL) {
        return 0;
    }
    if (write) {
        (*env)->SetIntArrayRegion(env, arr, 0, w * h, (const jint *) px);
    }
    (*env)->CallVoidMethod(env, bitmap, m, arr, 0, w, 0, 0, w, h);
    if (!write && !(*env)->ExceptionCheck(env)) {
        (*env)->GetIntArrayRegion(env, arr, 0, w * h, (jint *) px);
    }
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cls);
    return !(*env)->ExceptionCheck(env);
}

/* The bitmap's pixels in a new buffer (free it), or NULL when there are none or Java threw. */
static uint32_t *bitmap_read(JNIEnv *env, jobject bitmap, int w, int h) {
    uint32_t *px;
    if (bitmap == NULL || w <= 0 || h <= 0 || (px = malloc((size_t) w * h * 4)) == NULL) {
        return NULL;
    }
    if (!bitmap_pixels(env, bitmap, w, h, px, 0)) {
        free(px);
        return NULL;
    }
    return px;
}

/* Writes px back into the bitmap and frees it. */
static void bitmap_write(JNIEnv *env, jobject bitmap, int w, int h, uint32_t *px) {
    bitmap_pixels(env, bitmap, w, h, px, 1);
    free(px);
}

#define A_OF(c) (((c) >> 24) & 0xff)
#define R_OF(c) (((c) >> 16) & 0xff)
#define G_OF(c) (((c) >> 8) & 0xff)
#define B_OF(c) ((c) & 0xff)
#define ARGB(a, r, g, b) (((uint32_t) (a) << 24) | ((uint32_t) (r) << 16) | ((uint32_t) (g) << 8) | (uint32_t) (b))
#define LUMA(c) ((299 * R_OF(c) + 587 * G_OF(c) + 114 * B_OF(c)) / 1000)

#endif
