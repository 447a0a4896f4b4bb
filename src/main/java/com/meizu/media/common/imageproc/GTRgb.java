/*
 * Holds red, green and blue channel ints, all 0 by default; clone copies them all, since the
 * fields are only primitives.
 */
package com.meizu.media.common.imageproc;

/**
 * C struct RGB
 */
public class GTRgb implements Cloneable {
    /**
     * Red color.
     */
    public int r = 0;

    /**
     * Green color.
     */
    public int g = 0;

    /**
     * Blue color.
     */
    public int b = 0;

    public GTRgb() {

    }

    public GTRgb(int red, int green, int blue) {
        this.r = red;
        this.g = green;
        this.b = blue;
    }

    /**
     * Takes the low three bytes and drops alpha: 0xFF336699 gives r 51, g 102, b 153.
     */
    public GTRgb(int color) {
        this.r = (color >> 16) & 0xFF;
        this.g = (color >> 8) & 0xFF;
        this.b = (color >> 0) & 0xFF;
    }

    @Override
    public GTRgb clone() {
        try {
            return (GTRgb) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new GTRgb(r, g, b);
        }
    }
}
