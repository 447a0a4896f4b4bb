/*
 * AspectJ around-closure holding a PackageManager.NameNotFoundException at state index 0 and its
 * join point at index 1. When run, it forwards both to MusicTools.printStackTrace_aroundBody14 and
 * returns null.
 */
package com.meizu.media.music.util;

import android.content.pm.PackageManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NameNotFoundTraceClosure extends AroundClosure {
    public NameNotFoundTraceClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicTools.printStackTrace_aroundBody14((PackageManager.NameNotFoundException) state[0], (JoinPoint) state[1]);
        return null;
    }
}
