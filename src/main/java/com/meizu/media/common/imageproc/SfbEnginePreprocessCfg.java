package com.meizu.media.common.imageproc;

/**
 * The preprocess settings SfbEngine.preprocess hands to the native face library. No Java code
 * sets any, so the native defaults apply.
 */
public class SfbEnginePreprocessCfg {
}
