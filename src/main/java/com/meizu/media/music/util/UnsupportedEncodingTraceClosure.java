/*
 * AspectJ around-closure holding an UnsupportedEncodingException at state index 0 and its join
 * point at index 1. When run, it forwards both to MusicTools.printStackTrace_aroundBody2 and
 * returns null.
 */
package com.meizu.media.music.util;

import java.io.UnsupportedEncodingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UnsupportedEncodingTraceClosure extends AroundClosure {
    public UnsupportedEncodingTraceClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicTools.printStackTrace_aroundBody2((UnsupportedEncodingException) state[0], (JoinPoint) state[1]);
        return null;
    }
}
