/*
 * Holds one mutable int value behind a plain getter and setter.
 */
package com.meizu.media.music.util.menuchoice;

public final class ChoiceState {
    private int value;

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
