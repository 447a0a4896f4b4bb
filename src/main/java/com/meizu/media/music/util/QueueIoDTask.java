/*
 * AspectJ around-closure; run ignores its argument, hands the captured IOException (state[0]) and
 * JoinPoint (state[1]) to CueHelper.logIoError5, and returns null.
 */
package com.meizu.media.music.util;

import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class QueueIoDTask extends AroundClosure {
    public QueueIoDTask(Object[] stateHolder) {
        super(stateHolder);
    }

    @Override
    public Object run(Object[] arrayOfObject) {
        CueHelper.logIoError5((IOException) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
