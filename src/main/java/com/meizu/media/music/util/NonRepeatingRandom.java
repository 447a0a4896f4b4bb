/*
 * Picks random indexes below a given size without returning the same index twice in a row, seeded
 * from the current time.
 */
package com.meizu.media.music.util;

import java.util.Random;

public class NonRepeatingRandom {
    private Random random;
    private int lastIndex = -1;

    public NonRepeatingRandom() {
        random = new Random(System.currentTimeMillis());
    }

    public int nextNonRepeatingInt(int size) {
        int index;
        do {
            // size must be positive for nextInt; with size 1 the loop exits at once and always
            // returns 0.
            index = random.nextInt(size);
        }while(index == lastIndex && size > 1);
        lastIndex = index;
        return index;
    }
}
