package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class QueueFileTask extends AroundClosure {
    public QueueFileTask(Object[] stateHolder) {
        super(stateHolder);
    }

    @Override
    public Object run(Object[] arrayOfObject) {
        // Unlike the others, state holds three entries: the CueHelper, then the Exception, then the
        // JoinPoint.
        CueHelper.logCaughtException((CueHelper) this.state[0], (Exception) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
