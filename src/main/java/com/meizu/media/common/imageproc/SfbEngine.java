package com.meizu.media.common.imageproc;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Engine to detect and process face and body. Wraps the native Face library.
 */
public class SfbEngine {
    /**
     * Invalid handle. The handle is set to this value when a valid handle is released.
     */
    protected static final long HANDLE_INVALID = 0L;

    /**
     * Native engine handle.
     */
    protected long mHandle = HANDLE_INVALID;
    /**
     * Bitmap for face and body detection.
     */
    protected Bitmap mBitmap = null;
    /**
     * SfbFace infos.
     */
    protected SfbFace[] mFaces = null;
    /**
     * The count of mFaces. Zero if none or not detected, max is mFaces.length.
     */
    protected int mFaceCnt = 0;

    static {
        // Runs once when the class initializes. A missing library raises UnsatisfiedLinkError on
        // first use of the class, before any native call.
        System.loadLibrary("Face");
    }

    public static native long nativeCreate(Bitmap bmp, int width, int height);

    public static native void nativeDestroy(long handle);

    public static native int nativeDetectFaces(long handle);

    public static native int nativeAnalyzeFace(long handle, SfbFace[] faces);

    public static native int nativePreprocess(long handle, SfbEnginePreprocessCfg preprocessCfg);

    public static native int nativeGetFaceByIndex(long handle, int index, SfbFace face);

    public static native void nativeUpdateBitmap(long handle, Bitmap bmp, int width, int height);

    public static native int nativeGetRecommendedConfigurations(long handle, SfbFace face, SfbConfiguration config);

    public static native int nativeProcess(long handle, SfbFace face, SfbConfiguration config);

    /**
     * A null or recycled bitmap leaves the handle invalid. Every native-backed method then does
     * nothing, and detectFace returns 0. The bitmap is kept by reference. Only Exception is
     * caught, so an Error from the native side still propagates.
     */
    protected SfbEngine(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            try {
                mBitmap = bmp;
                mHandle = nativeCreate(mBitmap, mBitmap.getWidth(), mBitmap.getHeight());
            } catch (Exception e) {
                mHandle = HANDLE_INVALID;
                e.printStackTrace();
            }
        }
    }

    /**
     * Create a SfbEngine object to detect and process face and body.
     *
     * @param bmp Bitmap to process for face and body detection.
     * @return SfbEngine object.
     */
    public static SfbEngine create(Bitmap bmp) {
        return new SfbEngine(bmp);
    }

    /**
     * Returns the union of all detected face rectangles, or an empty Rect when no face is found.
     * GTRect width and height become right and bottom: left 10 and width 50 give right 60. The
     * temporary engine is released, but the caller's bitmap is not recycled.
     */
    public static Rect getFacesRect(Bitmap mBitmap) {
        Rect facesRect = new Rect();
        facesRect.setEmpty();
        SfbEngine engine = SfbEngine.create(mBitmap);
        if (engine != null) {
            int n = engine.detectFace();
            if (n > 0) {
                for (int i = 0; i < n; ++i) {
                    SfbFace face = engine.getFaceByIndex(i);
                    GTRect rect = face.getFaceRectangle();
                    facesRect.union(rect.left, rect.top, rect.left + rect.width, rect.top + rect.height);
                }
            }
            engine.release();
        }
        return facesRect;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Detect face and body.
     *
     * @return The count of detected faces.
     */
    public int detectFace() {
        // The count is reset first. When no face is found, mFaces keeps the previous array.
        // getFaceByIndex and analyzeFace are bounded by mFaceCnt, so the old entries are not
        // reached.
        mFaceCnt = 0;
        if (mHandle != HANDLE_INVALID) {
            mFaceCnt = nativeDetectFaces(mHandle);
            if (mFaceCnt > 0) {
                mFaces = new SfbFace[mFaceCnt];
                for (int i = 0; i < mFaceCnt; ++i) {
                    mFaces[i] = new SfbFace();
                    nativeGetFaceByIndex(mHandle, i, mFaces[i]);
                }
            }
        }
        return mFaceCnt;
    }

    /**
     * Get the count of face detected.
     *
     * @return The face count.
     */
    public int getFaceCount() {
        return mFaceCnt;
    }

    /**
     * Get detected face info.
     *
     * @return Detected faces.
     */
    public SfbFace[] getFaces() {
        return mFaces;
    }

    /**
     * Get detected face info by index.
     *
     * @param index Face Index.
     * @return Detected face info or null.
     */
    public SfbFace getFaceByIndex(int index) {
        // Returns null before detection or for an index outside 0 to mFaceCnt - 1.
        if (mFaces != null && index >= 0 && index < mFaceCnt) {
            return mFaces[index];
        }
        return null;
    }

    /**
     * Preprocess the image.
     *
     * @param preprocessCfg Preprocess configuration.
     */
    public void preprocess(SfbEnginePreprocessCfg preprocessCfg) {
        if (mHandle != HANDLE_INVALID) {
            nativePreprocess(mHandle, preprocessCfg);
        }
    }
    /**
     * Analyse detected face and body info.
     */
    public void analyzeFace() {
        // Expects detectFace to have run. Afterwards each face object is refreshed from the native
        // state.
        if (mHandle != HANDLE_INVALID) {
            nativeAnalyzeFace(mHandle, mFaces);
            for (int i = 0; i < mFaceCnt; ++i) {
                nativeGetFaceByIndex(mHandle, i, mFaces[i]);
            }
        }
    }

    /**
     * Get recommended configurations for the face into its configuration.
     *
     * @param face Face to analyse.
     */
    public void getRecommendedConfigurations(SfbFace face) {
        // The recommended values are written into the face's own configuration object.
        if (mHandle != HANDLE_INVALID && face != null) {
            nativeGetRecommendedConfigurations(mHandle, face, face.getConfiguration());
        }
    }

    /**
     * Process face and body.
     *
     * @param face Face to process.
     */
    public void process(SfbFace face) {
        if (mHandle != HANDLE_INVALID && face != null) {
            nativeProcess(mHandle, face, face.getConfiguration());
        }
    }


    /**
     * Update the bitmap with the processed result.
     *
     * @return Processed bitmap.
     */
    public Bitmap updateBitmap() {
        // Writes the processed result into mBitmap in place and returns that same instance.
        if (mHandle != HANDLE_INVALID && mBitmap != null) {
            nativeUpdateBitmap(mHandle, mBitmap, mBitmap.getWidth(), mBitmap.getHeight());
        }
        return mBitmap;
    }

    /**
     * Release the native handle.
     */
    public void release() {
        // Can be called repeatedly. Once the handle is reset, later native-backed calls are
        // skipped, and the bitmap stays usable.
        if (mHandle != HANDLE_INVALID) {
            nativeDestroy(mHandle);
            mHandle = HANDLE_INVALID;
        }
    }

    /**
     * Release the native handle and recycle the bitmap.
     *
     * Call it when there's no more process.
     */
    public void destroy() {
        // Also recycles the bitmap passed to create, so the caller must not use it afterwards.
        release();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
