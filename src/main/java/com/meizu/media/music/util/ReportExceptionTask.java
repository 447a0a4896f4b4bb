/*
 * AspectJ around-closure; run ignores its argument, passes the captured Exception (state[0]) and
 * JoinPoint (state[1]) to CueHelper.logException, and returns null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReportExceptionTask extends AroundClosure {
    public ReportExceptionTask(Object[] stateHolder) {
        super(stateHolder);
    }

    @Override
    public Object run(Object[] arrayOfObject) {
        CueHelper.logException((Exception) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
