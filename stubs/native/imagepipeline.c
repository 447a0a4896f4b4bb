/*
 * Stand-in for the native library "imagepipeline" (libimagepipeline.so) of the Fresco image
 * library, whose Android builds do not load on the host: the memory chunks that hold encoded
 * images (com.facebook.imagepipeline.memory.NativeMemoryChunk) in plain malloc'd memory, and the
 * bitmap copy of com.facebook.imagepipeline.nativecode.Bitmaps through the Bitmaps' own
 * getPixels/setPixels.
 */
#include <string.h>
#include "bitmap.h"

#define CHUNK(name) Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_##name
#define PTR(addr) ((jbyte *) (intptr_t) (addr))

JNIEXPORT jlong JNICALL CHUNK(nativeAllocate)(JNIEnv *env, jclass cls, jint size) {
    void *p = malloc(size > 0 ? (size_t) size : 1);
    if (p == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "native chunk");
    }
    return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL CHUNK(nativeFree)(JNIEnv *env, jclass cls, jlong addr) {
    free(PTR(addr));
}

JNIEXPORT void JNICALL CHUNK(nativeCopyToByteArray)(JNIEnv *env, jclass cls, jlong addr, jbyteArray arr, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, arr, offset, count, PTR(addr));
}

JNIEXPORT void JNICALL CHUNK(nativeCopyFromByteArray)(JNIEnv *env, jclass cls, jlong addr, jbyteArray arr, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, arr, offset, count, PTR(addr));
}

JNIEXPORT void JNICALL CHUNK(nativeMemcpy)(JNIEnv *env, jclass cls, jlong dst, jlong src, jint count) {
    memmove(PTR(dst), PTR(src), (size_t) count);
}

JNIEXPORT jbyte JNICALL CHUNK(nativeReadByte)(JNIEnv *env, jclass cls, jlong addr) {
    return *PTR(addr);
}

/* Copies the first rows rows of src into dest (same config; a row is stride bytes). */
JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_Bitmaps_nativeCopyBitmap(JNIEnv *env, jclass cls,
        jobject dest, jint destStride, jobject src, jint srcStride, jint rows) {
    jclass bitmap = (*env)->GetObjectClass(env, src);
    int w = (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, bitmap, "getWidth", "()I"));
    int destW = (*env)->CallIntMethod(env, dest, (*env)->GetMethodID(env, bitmap, "getWidth", "()I"));
    uint32_t *px = bitmap_read(env, src, w < destW ? w : destW, rows);
    if (px != NULL) {
        bitmap_write(env, dest, w < destW ? w : destW, rows, px);
    }
}
