/*
 * Java side of a native face detector. The constructor creates a native handle for a bitmap,
 * detectFace runs detection and copies each result into a fresh SfbFace, and destroy frees the
 * handle. Calls must run in the order create, detectFace, read faces, destroy. getFacesRect
 * follows that order and returns the bounding box of all detected faces.
 */
package com.meizu.media.common.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class SfbEngine {
    /**
     * Zero marks that there is no native object, either because the bitmap was null or because
     * destroy already ran.
     */
    protected static final long HANDLE_INVALID = 0L;
    protected long mHandle = HANDLE_INVALID;
    protected Bitmap mBitmap = null;
    protected SfbFace[] mFaces = null;
    protected int mFaceCnt = 0;

    static {
        // Loads the native library once, when the class initializes; the native methods below
        // cannot be called without it.
        System.loadLibrary("Face");
    }

    // native methods
    public static native long nativeCreate(Bitmap bitmap, int backColor, int type);

    public static native int nativeDetectFaces(long handle);

    public static native int nativeGetFaceByIndex(long handle, int index, SfbFace face);

    public static native void nativeDestroy(long handle);

    protected SfbEngine(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap != null)
            mHandle = nativeCreate(mBitmap, mBitmap.getWidth(), mBitmap.getHeight());
    }

    public static SfbEngine create(Bitmap bitmap) {
        return new SfbEngine(bitmap);
    }

    public static Rect getFacesRect(Bitmap bitmap) {
        Rect rect = new Rect();
        rect.setEmpty();
        SfbEngine engine = SfbEngine.create(bitmap);
        if (engine != null) {
            int cntFaces = engine.detectFace();
            if (cntFaces > 0) {
                for (int i = 0; i < cntFaces; ++i) {
                    SfbFace face = engine.getFaceByIndex(i);
                    GTRect area = face.getFaceRectangle();
                    // Rect.union ignores an empty input and adopts the first non-empty one. For
                    // example, faces at left 10, top 20, size 30x40 and at left 50, top 10, size
                    // 20x20 give left 10, top 10, right 70, bottom 60; with no faces the rect
                    // stays empty.
                    rect.union(area.left, area.top,
                            area.left + area.width, area.top + area.height);
                }
            }
            // The faces were already copied into Java objects, so freeing the handle here leaves
            // them readable.
            engine.destroy();
        }
        return rect;
    }

    public int detectFace() {
        // Reset before detecting, so a missing handle reports zero faces.
        mFaceCnt = 0;
        if (mHandle != HANDLE_INVALID) {
            mFaceCnt = nativeDetectFaces(mHandle);
            if (mFaceCnt > 0) {
                // A new array is made on each call. When the count is zero the old array is kept,
                // but getFaceByIndex still returns null because it also checks mFaceCnt.
                mFaces = new SfbFace[mFaceCnt];
                for (int i = 0; i < mFaceCnt; ++i) {
                    mFaces[i] = new SfbFace();
                    nativeGetFaceByIndex(mHandle, i, mFaces[i]);
                }
            }
        }
        return mFaceCnt;
    }

    public int getFaceCount() {
        return mFaceCnt;
    }

    public SfbFace[] getFaces() {
        return mFaces;
    }

    public SfbFace getFaceByIndex(int index) {
        if (mFaces != null && index >= 0 && index < mFaceCnt)
        {
            return mFaces[index];
        }
        return null;
    }

    public void destroy() {
        if (mHandle != HANDLE_INVALID) {
            nativeDestroy(mHandle);
            // Clearing the handle turns a second destroy into a no-op.
            mHandle = HANDLE_INVALID;
        }
    }
}
