/*
 * Holds one detected face: its rectangle, three anchor points, 250 landmark points and a
 * configuration. Index tables pick landmark subsets for the eyes, mouth contour and tooth lines.
 * Each subset getter builds its array once, caches it and reuses the GTPoint objects held in
 * landmarks. The rect and inverse-path methods read only the eye and mouth caches, so the matching
 * landmark getter must run first; until then they return null or leave their arguments untouched.
 * isInvalidFace treats a point whose x equals y and is not positive as missing.
 */
package com.meizu.media.common.imageproc;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class SfbFace {
    /**
     * Indices 62 to 64, the first half of ALL_TOOTH_LINE; MOUTH_LINE_2 holds the other half, 65 to
     * 67.
     */
    public static final int[] MOUTH_LINE_1 = {
            62, 63, 64,
    };

    public static final int[] MOUTH_LINE_2 = {
            65, 66, 67,
    };

    // 牙齿相关所有点
    public static final int[] ALL_TOOTH_LINE = {
            62, 63, 64, 65, 66, 67
    };

    // [32, 43]是嘴部轮廓
    public static final int[] MOUTH_CONTOUR = {
            32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43
    };

    private int id; //使用new对象时，该属性值恒为0
    /**
     * Bit set read by isFeatureEnabled; each bit position is one feature flag.
     */
    private int faceFeatures;
    private GTRect rcFace;
    private GTPoint ptLeftEye;
    private GTPoint ptRightEye;
    private GTPoint ptMouth;

    /**
     * The constructor allocates 250 entries, and the index tables here reach index 67, so any
     * array given to setLandMarks needs at least 68 entries.
     */
    public GTPoint[] landmarks;

    private SfbConfiguration sfbConfiguration;

    /**
     * These Rect instances are reused: every rect getter returns the same object and overwrites it
     * on each call, so a caller holding one sees later results.
     */
    private Rect mLeftEyeRect = new Rect();
    private Rect mRightEyeRect = new Rect();
    private Rect mMouthRect = new Rect();

    /**
     * Lazily filled subset caches, all null until their getter first runs.
     */
    private GTPoint[] mLeftEye;
    private GTPoint[] mRightEye;
    private GTPoint[] mMouth;
    private GTPoint[] mAllMouth;
    private GTPoint[] mTooth1;
    private GTPoint[] mTooth2;
    private GTPoint[] mAllTooth;
    private GTPoint[] mMouthOutsideContour;

    public SfbFace() {
        rcFace = new GTRect();
        ptLeftEye = new GTPoint();
        ptRightEye = new GTPoint();
        ptMouth = new GTPoint();

        landmarks = new GTPoint[250];
        for (int i = 0; i < landmarks.length; i++) {
            landmarks[i] = new GTPoint();
        }

        sfbConfiguration = new SfbConfiguration();
    }

    /**
     * Left eye landmarks 12 to 17; isInvalidFace samples entries 0 and 2, landmarks 12 and 14.
     */
    private int[] LEFT_EYE_INDICES = {12, 13, 14, 15, 16, 17};

    private int[] RIGHT_EYE_INDICES = {18, 19, 20, 21, 22, 23};

    /**
     * Mouth contour plus both tooth lines, 18 indices in total.
     */
    private int[] MOUTH_INDICES = {
            32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43,
            62, 63, 64, 65, 66, 67};

    public int getId() {
        return id;
    }

    public GTRect getFaceRectangle() {
        return rcFace;
    }

    public GTPoint getLeftEye() {
        return ptLeftEye;
    }

    public void setLeftEye(GTPoint leftEye) {
        ptLeftEye = leftEye;
    }

    public GTPoint getRightEye() {
        return ptRightEye;
    }

    public void setRightEye(GTPoint rightEye) {
        ptRightEye = rightEye;
    }

    public GTPoint getMouth() {
        return ptMouth;
    }

    public void setMouth(GTPoint mouth) {
        ptMouth = mouth;
    }

    public int getFaceFeatures() {
        return faceFeatures;
    }

    public GTPoint[] getLandmarks() {
        return landmarks;
    }

    /**
     * Caches that were already built keep their old points, because only a null cache is rebuilt.
     */
    public void setLandMarks(GTPoint[] landmarks) {
        this.landmarks = landmarks;
    }

    /**
     * The first call copies landmarks 12 to 17 into mLeftEye, and later calls return that same
     * array.
     */
    public GTPoint[] getLeftEyeLandmarks() {
        if (mLeftEye != null) {
            return mLeftEye;
        }
        mLeftEye = new GTPoint[LEFT_EYE_INDICES.length];
        for (int i = 0; i < LEFT_EYE_INDICES.length; i++) {
            mLeftEye[i] = landmarks[LEFT_EYE_INDICES[i]];
        }
        return mLeftEye;
    }

    /**
     * Returns null until getLeftEyeLandmarks has filled mLeftEye. Once it has, the bounds are
     * recomputed on every call, so they follow any change to the shared points.
     */
    public Rect getLeftEyeRect() {
        if (mLeftEye != null && mLeftEye.length != 0) {
            calRect(mLeftEye, mLeftEyeRect);
            return mLeftEyeRect;
        }
        return null;
    }

    /**
     * Maps each eye point to (x*scale+dv1, y*scaleY+dv2) and writes the closed outline into path
     * and its bounds into rectF; nothing happens while the cache is empty.
     */
    public void calLeftEyeInverseRegion(Path path, RectF rectF, float scale, float scaleY, float dv1, float dv2) {
        if (mLeftEye != null && mLeftEye.length != 0) {
            calInversePath(mLeftEye, path, rectF, scale, scaleY, dv1, dv2);
        }
    }

    public GTPoint[] getRightEyeLandmarks() {
        if (mRightEye != null) {
            return mRightEye;
        }
        mRightEye = new GTPoint[RIGHT_EYE_INDICES.length];
        for (int i = 0; i < RIGHT_EYE_INDICES.length; i++) {
            mRightEye[i] = landmarks[RIGHT_EYE_INDICES[i]];
        }
        return mRightEye;
    }

    public Rect getRightEyeRect() {
        if (mRightEye != null && mRightEye.length != 0) {
            calRect(mRightEye, mRightEyeRect);
            return mRightEyeRect;
        }
        return null;
    }

    public void calRightEyeInverseRegion(Path path, RectF rectF, float scale, float scaleY, float dv1, float dv2) {
        if (mRightEye != null && mRightEye.length != 0) {
            calInversePath(mRightEye, path, rectF, scale, scaleY, dv1, dv2);
        }
    }

    /**
     * Uses MOUTH_CONTOUR, indices 32 to 43, without the tooth points, so the rect and path below
     * cover the outer lip line only.
     */
    public GTPoint[] getMouthLandmarks() {
        if (mMouth != null) {
            return mMouth;
        }
        mMouth = new GTPoint[MOUTH_CONTOUR.length];
        for (int i = 0; i < MOUTH_CONTOUR.length; i++) {
            mMouth[i] = landmarks[MOUTH_CONTOUR[i]];
        }
        return mMouth;
    }

    public Rect getMouthRect() {
        if (mMouth != null && mMouth.length != 0) {
            calRect(mMouth, mMouthRect);
            return mMouthRect;
        }
        return null;
    }

    public void calMouthInverseRegion(Path path, RectF rectF, float scale, float scaleY, float dv1, float dv2) {
        if (mMouth != null && mMouth.length != 0) {
            calInversePath(mMouth, path, rectF, scale, scaleY, dv1, dv2);
        }
    }

    /**
     * Covers all 18 MOUTH_INDICES points and has no rect or path counterpart.
     */
    public GTPoint[] getAllMouthLandmarks() {
        if (mAllMouth != null) {
            return mAllMouth;
        }
        mAllMouth = new GTPoint[MOUTH_INDICES.length];
        for (int i = 0; i < MOUTH_INDICES.length; i++) {
            mAllMouth[i] = landmarks[MOUTH_INDICES[i]];
        }
        return mAllMouth;
    }

    public GTPoint[] getAllToothLandmarks() {
        if (null != mAllTooth) {
            return mAllTooth;
        }
        mAllTooth = new GTPoint[ALL_TOOTH_LINE.length];
        for (int i = 0; i < ALL_TOOTH_LINE.length; ++i) {
            mAllTooth[i] = landmarks[ALL_TOOTH_LINE[i]];
        }
        return mAllTooth;
    }

    public GTPoint[] getTooth1Landmarks() {
        if (null != mTooth1) {
            return mTooth1;
        }
        mTooth1 = new GTPoint[MOUTH_LINE_1.length];
        for (int i = 0; i < MOUTH_LINE_1.length; ++i) {
            mTooth1[i] = landmarks[MOUTH_LINE_1[i]];
        }
        return mTooth1;
    }

    public GTPoint[] getTooth2Landmarks() {
        if (null != mTooth2) {
            return mTooth2;
        }
        mTooth2 = new GTPoint[MOUTH_LINE_2.length];
        for (int i = 0; i < MOUTH_LINE_2.length; ++i) {
            mTooth2[i] = landmarks[MOUTH_LINE_2[i]];
        }
        return mTooth2;
    }

    /**
     * Same indices as getMouthLandmarks, but cached in a separate array, so the two are distinct
     * arrays holding the same points.
     */
    public GTPoint[] getMouthOutsideContour() {
        if (mMouthOutsideContour != null) {
            return mMouthOutsideContour;
        }
        mMouthOutsideContour = new GTPoint[MOUTH_CONTOUR.length];
        for (int i = 0; i < MOUTH_CONTOUR.length; i++) {
            mMouthOutsideContour[i] = landmarks[MOUTH_CONTOUR[i]];
        }
        return mMouthOutsideContour;
    }

    /**
     * feature_mask is a bit position, not a mask: passing 3 tests the bit with value 8. Java masks
     * int shifts to five bits, so 35 also tests bit 3.
     */
    public boolean isFeatureEnabled(int feature_mask) {
        return ((faceFeatures & (1 << feature_mask)) != 0);
    }

    public SfbConfiguration getConfiguration() {
        return sfbConfiguration;
    }

    public void setConfiguration(SfbConfiguration configuration) {
        this.sfbConfiguration = configuration;
    }

    /**
     * Integer bounding box of the points. For (5,9), (2,4), (7,1) the loop yields left 2, top 1,
     * right 7, bottom 9. Bad arguments leave rect unchanged.
     */
    private void calRect(GTPoint[] points, Rect rect) {
        if (rect == null || points == null || points.length == 0) {
            return;
        }
        int tmpPX;
        int left = 0, top = 0, right = 0, bottom = 0;
        for (int i = 0; i < points.length; i++) {
            tmpPX = points[i].x;
            // The bounds start at 0, so they are seeded from the first point; otherwise an
            // all-positive set would keep 0 as its left and top.
            if (i == 0) {
                left = points[i].x;
                top = points[i].y;
                right = points[i].x;
                bottom = points[i].y;
            }
            if (tmpPX < left) {
                left = tmpPX;
            }
            if (tmpPX > right) {
                right = tmpPX;
            }
            tmpPX = points[i].y;
            if (tmpPX < top) {
                top = tmpPX;
            }
            if (tmpPX > bottom) {
                bottom = tmpPX;
            }
        }
        rect.set(left, top, right, bottom);
    }

    /**
     * Builds a polygon through the scaled and shifted points together with its float bounds.
     * Example: x 10 with scale 2 and dv1 3 lands at 23.
     */
    private void calInversePath(GTPoint[] points, Path path, RectF rect,
                                float scale, float scaleY, float dv1, float dv2) {
        if (path == null || rect == null || points == null || points.length == 0) {
            return;
        }
        // Clears earlier contents, so each call fully replaces the path and rect instead of adding
        // to them.
        path.reset();
        rect.setEmpty();
        float tmpPX;
        float tmpPY;
        float left = 0, top = 0, right = 0, bottom = 0;
        for (int i = 0; i < points.length; i++) {
            tmpPX = points[i].x * scale + dv1;
            tmpPY = points[i].y * scaleY + dv2;
            if (i == 0) {
                // The first point starts the outline, and every later point adds a straight edge.
                path.moveTo(tmpPX, tmpPY);
            } else {
                path.lineTo(tmpPX, tmpPY);
            }
            if (i == 0) {
                left = tmpPX;
                top = tmpPY;
                right = tmpPX;
                bottom = tmpPY;
            }
            if (tmpPX < left) {
                left = tmpPX;
            }
            if (tmpPX > right) {
                right = tmpPX;
            }
            if (tmpPY < top) {
                top = tmpPY;
            }
            if (tmpPY > bottom) {
                bottom = tmpPY;
            }
        }
        // Closing adds the edge from the last point back to the first, so the eye or mouth outline
        // is a closed shape.
        path.close();
        rect.set(left, top, right, bottom);
    }

    /**
     * A point counts as missing when x equals y and both are zero or below, such as (0,0) or
     * (-3,-3); (0,5) does not count. Any missing anchor point makes the face invalid.
     */
    public boolean isInvalidFace() {
        if (ptLeftEye.x == ptLeftEye.y && ptLeftEye.x <= 0) {
            return true;
        }
        if (ptRightEye.x == ptRightEye.y && ptRightEye.x <= 0) {
            return true;
        }
        if (ptMouth.x == ptMouth.y && ptMouth.x <= 0) {
            return true;
        }
        // A landmark group is judged missing only when both sampled points, entries 0 and 2, match
        // the pattern; one bad point alone is not enough.
        if (landmarks[LEFT_EYE_INDICES[0]].x == landmarks[LEFT_EYE_INDICES[0]].y
                && landmarks[LEFT_EYE_INDICES[0]].y <= 0
                && landmarks[LEFT_EYE_INDICES[2]].x == landmarks[LEFT_EYE_INDICES[2]].y
                && landmarks[LEFT_EYE_INDICES[2]].y <= 0) {
            return true;
        }
        if (landmarks[RIGHT_EYE_INDICES[0]].x == landmarks[RIGHT_EYE_INDICES[0]].y
                && landmarks[RIGHT_EYE_INDICES[0]].y <= 0
                && landmarks[RIGHT_EYE_INDICES[2]].x == landmarks[RIGHT_EYE_INDICES[2]].y
                && landmarks[RIGHT_EYE_INDICES[2]].y <= 0) {
            return true;
        }
        // For the mouth the samples are contour entries 0 and 2, landmarks 32 and 34.
        if (landmarks[MOUTH_CONTOUR[0]].x == landmarks[MOUTH_CONTOUR[0]].y
                && landmarks[MOUTH_CONTOUR[0]].y <= 0
                && landmarks[MOUTH_CONTOUR[2]].x == landmarks[MOUTH_CONTOUR[2]].y
                && landmarks[MOUTH_CONTOUR[2]].y <= 0) {
            return true;
        }
        return false;
    };
}
