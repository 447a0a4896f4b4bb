/*
 * Stand-in for the native library "native-imagetranscoder" of the Fresco image library (with the
 * libjpeg-turbo build it loads), whose Android builds do not load on the host: the two transcodes
 * of com.facebook.imagepipeline.nativecode.NativeJpegTranscoder, which resize and rotate a JPEG
 * (a cover larger than the size asked for) with this machine's libjpeg: decode scaled by
 * scaleNumerator/8, turn, encode at the given quality.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

struct error {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void on_error(j_common_ptr cinfo) {
    longjmp(((struct error *) cinfo->err)->jump, 1);
}

static void io_error(JNIEnv *env, const char *message) {
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
    }
}

/* The whole stream's bytes in malloc'd memory, or NULL with an exception pending. */
static unsigned char *read_all(JNIEnv *env, jobject in, size_t *size) {
    jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 16384);
    size_t cap = 65536;
    unsigned char *data = malloc(cap);
    jint n;
    *size = 0;
    while ((n = (*env)->CallIntMethod(env, in, read, chunk)) >= 0 && !(*env)->ExceptionCheck(env)) {
        if (*size + n > cap) {
            data = realloc(data, cap = (*size + n) * 2);
        }
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) data + *size);
        *size += n;
    }
    if ((*env)->ExceptionCheck(env)) {
        free(data);
        return NULL;
    }
    return data;
}

/* Where output pixel (x, y) comes from in a w x h source, for an EXIF orientation 1..8. */
static void source_of(int orientation, int x, int y, int w, int h, int *sx, int *sy) {
    switch (orientation) {
    case 2: *sx = w - 1 - x; *sy = y; break;
    case 3: *sx = w - 1 - x; *sy = h - 1 - y; break;
    case 4: *sx = x; *sy = h - 1 - y; break;
    case 5: *sx = y; *sy = x; break;
    case 6: *sx = y; *sy = h - 1 - x; break;
    case 7: *sx = w - 1 - y; *sy = h - 1 - x; break;
    case 8: *sx = w - 1 - y; *sy = x; break;
    default: *sx = x; *sy = y; break;
    }
}

static void transcode(JNIEnv *env, jobject in, jobject out, int orientation, int scale, int quality) {
    struct jpeg_decompress_struct d;
    struct jpeg_compress_struct c;
    struct error err;
    size_t size;
    unsigned long outSize = 0;
    unsigned char *src = read_all(env, in, &size), *jpeg = NULL;
    unsigned char *volatile pixels = NULL, *volatile turned = NULL;
    volatile int started = 0;
    if (src == NULL) {
        return;
    }
    d.err = c.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = on_error;
    jpeg_create_decompress(&d);
    jpeg_create_compress(&c);
    if (setjmp(err.jump)) {
        io_error(env, "JPEG transcode failed");
    } else {
        jpeg_mem_src(&d, src, size);
        jpeg_read_header(&d, TRUE);
        d.out_color_space = JCS_RGB;
        d.scale_num = scale;
        d.scale_denom = 8;
        jpeg_start_decompress(&d);
        started = 1;
        int w = d.output_width, h = d.output_height, turn = orientation >= 5;
        int ow = turn ? h : w, oh = turn ? w : h;
        pixels = malloc((size_t) w * h * 3);
        turned = malloc((size_t) w * h * 3);
        while (d.output_scanline < d.output_height) {
            JSAMPROW row = pixels + (size_t) d.output_scanline * w * 3;
            jpeg_read_scanlines(&d, &row, 1);
        }
        for (int y = 0; y < oh; y++) {
            for (int x = 0; x < ow; x++) {
                int sx, sy;
                source_of(orientation, x, y, w, h, &sx, &sy);
                memcpy(turned + ((size_t) y * ow + x) * 3, pixels + ((size_t) sy * w + sx) * 3, 3);
            }
        }
        jpeg_mem_dest(&c, &jpeg, &outSize);
        c.image_width = ow;
        c.image_height = oh;
        c.input_components = 3;
        c.in_color_space = JCS_RGB;
        jpeg_set_defaults(&c);
        jpeg_set_quality(&c, quality, TRUE);
        jpeg_start_compress(&c, TRUE);
        while (c.next_scanline < c.image_height) {
            JSAMPROW row = turned + (size_t) c.next_scanline * ow * 3;
            jpeg_write_scanlines(&c, &row, 1);
        }
        jpeg_finish_compress(&c);
        jbyteArray bytes = (*env)->NewByteArray(env, (jsize) outSize);
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) outSize, (jbyte *) jpeg);
        (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "write", "([B)V"), bytes);
    }
    if (started) {
        jpeg_abort_decompress(&d);
    }
    jpeg_destroy_decompress(&d);
    jpeg_destroy_compress(&c);
    free(src);
    free(pixels);
    free(turned);
    free(jpeg);
}

#define TRANSCODER(name) Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_##name

JNIEXPORT void JNICALL TRANSCODER(nativeTranscodeJpeg)(JNIEnv *env, jclass cls, jobject in, jobject out,
        jint rotationAngle, jint scaleNumerator, jint quality) {
    static const int orientations[] = {1, 6, 3, 8}; /* 0, 90, 180, 270 degrees clockwise */
    transcode(env, in, out, orientations[(rotationAngle / 90) & 3], scaleNumerator, quality);
}

JNIEXPORT void JNICALL TRANSCODER(nativeTranscodeJpegWithExifOrientation)(JNIEnv *env, jclass cls, jobject in,
        jobject out, jint exifOrientation, jint scaleNumerator, jint quality) {
    transcode(env, in, out, exifOrientation, scaleNumerator, quality);
}
