/*
 * AspectJ around-closure; run ignores its argument, passes the captured FileNotFoundException
 * (state[0]) and its JoinPoint (state[1]) to IoUtils.handleFileNotFound, and returns null.
 */
package com.meizu.media.music.util;

import java.io.FileNotFoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReportFileNotFoundTask extends AroundClosure {
    public ReportFileNotFoundTask(Object[] stateHolder) {
        super(stateHolder);
    }

    @Override
    public Object run(Object[] arrayOfObject) {
        IoUtils.handleFileNotFound((FileNotFoundException) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
