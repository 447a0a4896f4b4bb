package com.meizu.media.music.feature.placeholder;

/**
 * 空的feature
 */
public class PlaceholderFeature {
}
