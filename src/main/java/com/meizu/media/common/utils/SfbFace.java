/*
 * Holds one detected face: a rectangle, eye and mouth points, a feature bitmask and 250 landmark
 * points. All of these are preallocated, so SfbEngine can pass an empty instance to
 * nativeGetFaceByIndex to be filled. The eye and mouth landmark getters pick fixed indices out of
 * landmarks and cache the result on first call; the cached arrays share the same GTPoint objects
 * rather than copying them.
 */
package com.meizu.media.common.utils;

public class SfbFace {
    private int id;
    private GTRect rcFace = new GTRect();
    private GTPoint ptLeftEye = new GTPoint();
    private GTPoint ptRightEye = new GTPoint();
    private GTPoint ptMouth = new GTPoint();
    private int faceFeatures;
    /**
     * Each slot holds a GTPoint created in the constructor, so the index lookups below find no
     * null unless setLandMarks supplies a shorter or sparse array.
     */
    public GTPoint[] landmarks = new GTPoint[250];

    /**
     * Positions into landmarks; every index used by the getters must be below landmarks.length.
     */
    private int[] LEFT_EYE_INDICES = {12, 13, 14, 15, 16, 17};
    private int[] RIGHT_EYE_INDICES = {18, 19, 20, 21, 22, 23};
    // outside and inside
    private int[] MOUTH_INDICES = {32, 33, 34, 35, 36, 37, 38, 39, 40, 41,
            42, 43, 62, 63, 64, 65, 66, 67};

    private GTPoint[] mleftEye;
    private GTPoint[] mRightEye;
    private GTPoint[] mMouth;

    /**
     * Together the public mouth subsets equal MOUTH_INDICES: 12 contour points plus two 3-point
     * lines make 18.
     */
    public static final int[] MOUTH_CONTOUR = {32, 33, 34, 35, 36, 37, 38,
            39, 40, 41, 42, 43};
    public static final int[] MOUTH_LINE_1 = {62, 63, 64};
    public static final int[] MOUTH_LINE_2 = {65, 66, 67};

    private GTPoint[] mMouthOutsideContour;
    private GTPoint[] mMouthLine1;
    private GTPoint[] mMouthLine2;

    public SfbFace() {
        for (int i = 0; i < landmarks.length; ++i) {
            landmarks[i] = new GTPoint();
        }
    }

    public int getId() {
        return id;
    }

    public GTRect getFaceRectangle() {
        return rcFace;
    }

    public GTPoint getLeftEye() {
        return ptLeftEye;
    }

    public void setLeftEye(GTPoint ptLeftEye) {
        this.ptLeftEye = ptLeftEye;
    }

    public GTPoint getRightEye() {
        return ptRightEye;
    }

    public void setRightEye(GTPoint ptRightEye) {
        this.ptRightEye = ptRightEye;
    }

    public GTPoint getMouth() {
        return ptMouth;
    }

    public void setMouth(GTPoint ptMouth) {
        this.ptMouth = ptMouth;
    }

    public int getFaceFeatures() {
        return faceFeatures;
    }

    public GTPoint[] getLandmarks() {
        return landmarks;
    }

    public void setLandMarks(GTPoint[] pt) {
        // Replacing the array does not reset caches already built, so those keep pointing at the
        // previous points.
        landmarks = pt;
    }

    // Return landmarks of left eye
    // 6 Points
    public GTPoint[] getLeftEyeLandmarks() {

        // Built once. Later changes to the point values still show through, because the array
        // holds references, not copies.
        if (mleftEye != null)
            return mleftEye;

        mleftEye = new GTPoint[LEFT_EYE_INDICES.length];
        for (int i = 0; i < LEFT_EYE_INDICES.length; ++i) {
            mleftEye[i] = landmarks[LEFT_EYE_INDICES[i]];
        }
        return mleftEye;
    }

    // Return landmarks of right eye
    // 6 Points
    public GTPoint[] getRightEyeLandmarks() {
        if (mRightEye != null)
            return mRightEye;

        mRightEye = new GTPoint[RIGHT_EYE_INDICES.length];
        for (int i = 0; i < RIGHT_EYE_INDICES.length; ++i) {
            mRightEye[i] = landmarks[RIGHT_EYE_INDICES[i]];
        }
        return mRightEye;
    }

    // Return landmarks of mouth
    // 18 Points
    public GTPoint[] getMouthLandmarks() {
        if (mMouth != null)
            return mMouth;

        // Outer contour first, then the two inner lines, in MOUTH_INDICES order.
        mMouth = new GTPoint[MOUTH_INDICES.length];
        for (int i = 0; i < MOUTH_INDICES.length; ++i) {
            mMouth[i] = landmarks[MOUTH_INDICES[i]];
        }
        return mMouth;

    }

    public GTPoint[] getMouthOutsideContour() {
        if (mMouthOutsideContour != null)
            return mMouthOutsideContour;

        mMouthOutsideContour = new GTPoint[MOUTH_CONTOUR.length];
        for (int i = 0; i < MOUTH_CONTOUR.length; ++i) {
            mMouthOutsideContour[i] = landmarks[MOUTH_CONTOUR[i]];
        }
        return mMouthOutsideContour;
    }

    public GTPoint[] getMouthLine1() {
        if (mMouthLine1 != null)
            return mMouthLine1;

        mMouthLine1 = new GTPoint[MOUTH_LINE_1.length];
        for (int i = 0; i < MOUTH_LINE_1.length; ++i) {
            mMouthLine1[i] = landmarks[MOUTH_LINE_1[i]];
        }
        return mMouthLine1;
    }

    public GTPoint[] getMouthLine2() {
        if (mMouthLine2 != null)
            return mMouthLine2;

        mMouthLine2 = new GTPoint[MOUTH_LINE_2.length];
        for (int i = 0; i < MOUTH_LINE_2.length; ++i) {
            mMouthLine2[i] = landmarks[MOUTH_LINE_2[i]];
        }
        return mMouthLine2;
    }

    public boolean isFeatureEnabled(int feature) {
        // Tests bit number feature. For feature 3 the mask is 8, so faceFeatures 10 (binary 1010)
        // gives true and 5 (binary 0101) gives false. Java keeps only the low five bits of the
        // shift, so feature 32 tests bit 0.
        return (faceFeatures & (1 << feature)) != 0;
    }
}
