package com.meizu.media.music.util.reflect;

/**
 * Around closure that hands the caught exception and its join point to the exception advice.
 */
public class ExceptionTask extends org.aspectj.runtime.internal.AroundClosure {
    public ExceptionTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state must hold the caught Exception at index 0 and its join point at index 1.
        MusicReflectUtils.printExceptionStackTraceAdvice((Exception) state[0], (org.aspectj.lang.JoinPoint) state[1]);
        return null;
    }
}
