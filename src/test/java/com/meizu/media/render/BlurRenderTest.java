package com.meizu.media.render;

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
public class BlurRenderTest {

    /** A cover background as FrescoUtils makes it: radius 40, darkened by black at alpha 40. */
    @Test
    public void blursTheCoverAndDarkensIt() {
        Bitmap cover = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        int[] px = new int[150 * 150];
        for (int i = 0; i < px.length; i++) {
            px[i] = i % 150 < 75 ? Color.BLACK : Color.WHITE;
        }
        cover.setPixels(px, 0, 150, 0, 0, 150, 150);

        BlurRender.blur(cover, 40, 0, 40);

        int last = -1;
        for (int x = 0; x < 150; x++) {
            int red = Color.red(cover.getPixel(x, 70));
            assertTrue("no step back at x=" + x, red >= last);
            last = red;
        }
        assertEquals(0, Color.red(cover.getPixel(0, 70)));
        int edge = Color.red(cover.getPixel(75, 70));
        assertTrue("the edge is spread: " + edge, edge > 80 && edge < 140);
        assertEquals(255 * 215 / 255, Color.red(cover.getPixel(149, 70)));
        assertEquals(255, Color.alpha(cover.getPixel(75, 70)));
    }
}
