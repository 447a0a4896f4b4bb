/*
 * Holds one set of face and body correction settings: a level per feature, mode and type selectors
 * drawn from the constants here, a name and seven colors. SfbEngine hands a face's configuration
 * to its native recommend and process calls, which read or fill these public fields. clone gives
 * an independent copy including the colors, and isNone tells whether every level is zero.
 */
package com.meizu.media.common.imageproc;

/**
 * c struct sfb configuration
 */
public class SfbConfiguration implements Cloneable {

    /**
     * Mode for skin smoothing config usage
     *
     * Do only face smoothing when apply skin smoothing
     */
    public static final int SFB_MODE_FACE_ONLY = 0x01;
    /**
     * Do face and body smoothing when apply skin smoothing
     */
    public static final int SFB_MODE_FULL_BODY = 0x02;

    /**
     * Feature ids
     */
    public static final int SFB_FEAT_CORR_SKIN_SMOOTHING = 0; /* SfbConfiguration.skinSmoothingLevel */
    /**
     * Ids run from 0 to 16 without gaps, one for each of the 17 level fields named in the trailing
     * comments.
     */
    public static final int SFB_FEAT_CORR_EYES_ENHANCEMENT = 1; /* SfbConfiguration.eyesEnhancementLevel */
    public static final int SFB_FEAT_CORR_TEETH_WHITENING = 2; /* SfbConfiguration.teethWhiteningLevel */
    public static final int SFB_FEAT_CORR_SKIN_TONING = 3; /* SfbConfiguration.skinToningLevel */
    public static final int SFB_FEAT_CORR_EYES_ENLARGEMENT = 4; /* SfbConfiguration.eyesEnlargementLevel */
    public static final int SFB_FEAT_CORR_DEFLASH = 5; /* SfbConfiguration.deflashLevel */
    public static final int SFB_FEAT_CORR_FACE_SLIMMING = 6; /* SfbConfiguration.faceSlimmingLevel */
    public static final int SFB_FEAT_CORR_CATCHLIGHT = 7; /* SfbConfiguration.catchlightLevel */
    public static final int SFB_FEAT_CORR_BLUSH = 8; /* SfbConfiguration.blushLevel */
    public static final int SFB_FEAT_CORR_MASCARA = 9; /* SfbConfiguration.mascaraLevel */
    public static final int SFB_FEAT_EYESHADOW = 10; /* SfbConfiguration.eyeshadowLevel */
    public static final int SFB_FEAT_LIPSTICK = 11; /* SfbConfiguration.lipstickLevel */
    public static final int SFB_FEAT_EYELINER = 12; /* SfbConfiguration.eyelinerLevel */
    public static final int SFB_FEAT_LIPLINER = 13; /* SfbConfiguration.liplinerLevel */
    public static final int SFB_FEAT_LIPSHARPENING = 14; /* SfbConfiguration.lipsharpeningLevel */
    public static final int SFB_FEAT_EYECIRCLES = 15; /* SfbConfiguration.eyeCirclesLevel */
    public static final int SFB_FEAT_BLEMISHES = 16; /* SfbConfiguration.blemishLevel */
    /**
     * Skin smooth type for skin smoothing
     */
    public static final int SFB_CORR_TYPE_SUBTLE = 0x01;
    /**
     * Values for skinSmoothingType; none of them is 0, and the field starts at SUBTLE.
     */
    public static final int SFB_CORR_TYPE_SKINSOFTENING = 0x02;
    public static final int SFB_CORR_TYPE_EVEN = 0x03;
    /**
     * Type for skin toning
     */
    public static final int SFB_ST_TYPE_WHITE = 0x01;
    /**
     * Values 1 to 5 for skinToningType, which starts at WHITE.
     */
    public static final int SFB_ST_TYPE_PALE = 0x02;
    public static final int SFB_ST_TYPE_WARM = 0x03;
    public static final int SFB_ST_TYPE_TAN = 0x04;
    public static final int SFB_ST_TYPE_FOUNDATION = 0x05;
    /**
     * Type for catchlight
     */
    public static final int SFB_CL_TYPE_UMBRELLA = 0x01;
    /**
     * Values 1 to 5 for catchlightType, which starts at UMBRELLA.
     */
    public static final int SFB_CL_TYPE_RINGFLASH = 0x02;
    public static final int SFB_CL_TYPE_SOFTBOX = 0x03;
    public static final int SFB_CL_TYPE_BEAUTYDISH = 0x04;
    public static final int SFB_CL_TYPE_OUTDOORS = 0x05;
    /**
     * Type for mascara
     */
    public static final int MASCARA_TYPE_1 = 0x01;
    /**
     * Shared by mascaraTopType and mascaraBottomType, both starting at type 1.
     */
    public static final int MASCARA_TYPE_2 = 0x02;
    public static final int MASCARA_TYPE_3 = 0x03;
    public static final int MASCARA_TYPE_4 = 0x04;
    public static final int MASCARA_TYPE_5 = 0x05;
    public static final int MASCARA_TYPE_6 = 0x06;
    /**
     * Type for eyeshadow
     */
    public static final int EYESHADOW_TYPE_1 = 0x01;
    /**
     * Values 1 to 4 for eyeshadowType; the three eyeshadow colors below are separate fields.
     */
    public static final int EYESHADOW_TYPE_2 = 0x02;
    public static final int EYESHADOW_TYPE_3 = 0x03;
    public static final int EYESHADOW_TYPE_4 = 0x04;
    /**
     * Type for eyeliner
     */
    public static final int EYELINER_MAX_TYPE_1 = 0x01;
    /**
     * Values 1 to 6 for eyelinerType.
     */
    public static final int EYELINER_MAX_TYPE_2 = 0x02;
    public static final int EYELINER_MAX_TYPE_3 = 0x03;
    public static final int EYELINER_MAX_TYPE_4 = 0x04;
    public static final int EYELINER_MAX_TYPE_5 = 0x05;
    public static final int EYELINER_MAX_TYPE_6 = 0x06;
    /**
     * Type for lip sharpening
     */
    public static final int LIPSHARPENING_TYPE_1 = 0x01;
    /**
     * Values 1 to 3 for lipsharpeningType.
     */
    public static final int LIPSHARPENING_TYPE_2 = 0x02;
    public static final int LIPSHARPENING_TYPE_3 = 0x03;
    /**
     * Skin smoothing level
     */
    public int skinSmoothingLevel = 0;
    /**
     * Skin smoothing mode
     */
    public int skinSmoothingMode = SFB_MODE_FACE_ONLY;
    /**
     * Skin smoothing type
     */
    public int skinSmoothingType = SFB_CORR_TYPE_SUBTLE;
    /**
     * Eyes enhancement level
     */
    public int eyesEnhancementLevel = 0;
    /**
     * Teeth whitening level
     */
    public int teethWhiteningLevel = 0;
    /**
     * Skin toning level
     */
    public int skinToningLevel = 0;
    /**
     * Skin toning mode
     */
    public int skinToningMode = SFB_MODE_FACE_ONLY;
    /**
     * Skin toning type
     */
    public int skinToningType = SFB_ST_TYPE_WHITE;
    /**
     * Eyes enlargement level
     */
    public int eyesEnlargementLevel = 0;
    /**
     * Deflash level
     */
    public int deflashLevel = 0;
    /**
     * Face slimming level
     */
    public int faceSlimmingLevel = 0;
    /**
     * Catchlight level
     */
    public int catchlightLevel = 0;
    /**
     * Catchlight type
     */
    public int catchlightType = SFB_CL_TYPE_UMBRELLA;
    /**
     * Blush level
     */
    public int blushLevel = 0;
    /**
     * Mascara level
     */
    public int mascaraLevel = 0;
    /**
     * Mascara top type
     */
    public int mascaraTopType = MASCARA_TYPE_1;
    /**
     * Mascara bottom type
     */
    public int mascaraBottomType = MASCARA_TYPE_1;
    /**
     * Eyeshadow level
     */
    public int eyeshadowLevel = 0;
    /**
     * Eyeshadow type
     */
    public int eyeshadowType = EYESHADOW_TYPE_1;
    /**
     * Lipstick level
     */
    public int lipstickLevel = 0;
    /**
     * Eyeliner level
     */
    public int eyelinerLevel = 0;
    /**
     * Eyeliner type
     */
    public int eyelinerType = EYELINER_MAX_TYPE_1;
    /**
     * Lipliner Level
     */
    public int liplinerLevel = 0;
    /**
     * Lip Sharpening Level
     */
    public int lipsharpeningLevel = 0;
    /**
     * Lip Sharpening type
     */
    public int lipsharpeningType = LIPSHARPENING_TYPE_1;
    /**
     * Eye Circles Level
     */
    public int eyeCirclesLevel = 0;
    /**
     * Blemish level
     */
    public int blemishLevel = 0;
    /**
     * Configuration name
     */
    public String configName = "";
    /**
     * Foundation color.
     */
    public GTRgb foundationColor = new GTRgb();
    /**
     * Each color is a separate GTRgb per instance, black (0,0,0) by default, so clone copies them
     * to avoid sharing.
     */
    public GTRgb blushColor = new GTRgb();
    public GTRgb eyeShadowColor1 = new GTRgb();
    public GTRgb eyeShadowColor2 = new GTRgb();
    public GTRgb eyeShadowColor3 = new GTRgb();

    public GTRgb lipstickColor = new GTRgb();
    public GTRgb liplinerColor = new GTRgb();

    /**
     * super.clone copies every int and every reference, so the seven GTRgb fields are then
     * replaced with their own copies, and editing a clone's colors leaves the original unchanged.
     * configName keeps the same String, which cannot change.
     */
    @Override
    public SfbConfiguration clone() {
        try {
            SfbConfiguration conf = (SfbConfiguration) super.clone();
            if (conf != null) {
                conf.configName = configName;
                conf.foundationColor = foundationColor.clone();
                conf.blushColor = blushColor.clone();
                conf.eyeShadowColor1 = eyeShadowColor1.clone();
                conf.eyeShadowColor2 = eyeShadowColor2.clone();
                conf.eyeShadowColor3 = eyeShadowColor3.clone();
                conf.lipstickColor = lipstickColor.clone();
                conf.liplinerColor = liplinerColor.clone();
            }
            return conf;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks all 17 level fields and nothing else: modes, types, colors and the name are ignored,
     * so a configuration with a blush color but blushLevel 0 still counts as none.
     */
    public boolean isNone() {
        return skinSmoothingLevel == 0
                && eyesEnhancementLevel == 0
                && teethWhiteningLevel == 0
                && skinToningLevel == 0
                && eyesEnlargementLevel == 0
                && deflashLevel == 0
                && faceSlimmingLevel == 0
                && catchlightLevel == 0
                && blushLevel == 0
                && mascaraLevel == 0
                && eyeshadowLevel == 0
                && eyelinerLevel == 0
                && lipstickLevel == 0
                && liplinerLevel == 0
                && lipsharpeningLevel == 0
                && eyeCirclesLevel == 0
                && blemishLevel == 0;
    }
};
