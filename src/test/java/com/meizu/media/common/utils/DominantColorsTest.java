package com.meizu.media.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DominantColorsTest {

    /** A 30x30 cover sample as CoverUtils passes it: the colour most of it has wins. */
    @Test
    public void takesTheCoversMainColour() {
        Bitmap cover = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        int[] px = new int[30 * 30];
        for (int i = 0; i < px.length; i++) {
            // 40% light grey in one block, 35% dark blue and 25% orange scattered
            px[i] = i < 360 ? 0xFFE0E0E0 : i % 7 < 4 ? 0xFF203070 : 0xFFF08020;
        }
        cover.setPixels(px, 0, 30, 0, 0, 30, 30);
        int[] colors = {Color.RED};

        assertTrue(DominantColors.process(cover, colors, DominantColors.PROCESS_TPYE_MUSIC));

        assertEquals(0xFFE0E0E0, colors[0]);
    }
}
