/*
 * Screen sizes and image dimensions, read through MusicTools once at class initialization and kept
 * for the life of the process, so a later rotation or resize does not change them. The
 * SCALED_WIDTH values are fractions of WINDOW_WIDTH rounded to the nearest pixel by Math.round,
 * e.g. 1080 × 0.875 = 945 and 1080 × 0.528 = 570.24 → 570. The remaining values come straight from
 * dimension resources.
 */
package com.meizu.media.music.constants;

import com.meizu.media.music.util.MusicTools;
import com.ruiwei.media.music.R;

public class ImageConstants {

    public static final int INNER_IMAGESIZE_MINI = MusicTools.getDimens(R.dimen.inner_imagesize_mini);

    public static final int WINDOW_WIDTH = MusicTools.getWindowSize(true);

    public static final int screenHeight = MusicTools.getWindowSize(false);

    public static final int REAL_WINDOW_HEIGHT = MusicTools.getRealWindowSize(false);

    public static final int REAL_WINDOW_WIDTH = MusicTools.getRealWindowSize(true);

    public static final int SCALED_WIDTH_875 = Math.round(WINDOW_WIDTH * 0.875f);

    public static final int SCALED_WIDTH_98 = Math.round(WINDOW_WIDTH * 0.98f);

    public static final int SCALED_WIDTH_528 = Math.round(WINDOW_WIDTH * 0.528f);

    /**
     * Example: 1080 × 0.272 = 293.76 rounds up to 294, and 1080 × 0.322 = 347.76 to 348.
     */
    public static final int SCALED_WIDTH_272 = Math.round(WINDOW_WIDTH * 0.272f);

    public static final int SCALED_WIDTH_322 = Math.round(WINDOW_WIDTH * 0.322f);

    public static final int COVER_IMAGE_SIZE_ICONSMALL = MusicTools.getDimens(R.dimen.cover_image_size_iconsmall);

    public static final int COVER_IMAGE_SIZE_ICONTINY = MusicTools.getDimens(R.dimen.cover_image_size_icontiny);

    public static final int COVER_IMAGE_SIZE_ICONNORMAL = MusicTools.getDimens(R.dimen.cover_image_size_iconnormal);

    public static final int INNER_IMAGESIZE_ICONNORMAL = MusicTools.getDimens(R.dimen.inner_imagesize_iconnormal);

    public static final int INNER_IMAGESIZE_ICONDESKTOP = MusicTools.getDimens(R.dimen.inner_imagesize_icondesktop);

    public static final int INNER_IMAGESIZE_ICONLARGE = MusicTools.getDimens(R.dimen.inner_imagesize_iconlarge);

    public static final int DEFAULT_COVER_WIDTH = MusicTools.getDimens(R.dimen.default_cover_width);

    public static final int DEFAULT_COVER_HEIGHT = MusicTools.getDimens(R.dimen.default_cover_height);

    public static final int DEFAULT_COVER_IMAGE_SIZE = MusicTools.getDimens(R.dimen.default_cover_image_size);


}
