/*
 * Wraps a captured state array as an AspectJ around-closure whose run ignores its own arguments
 * and hands state elements 0, 1 and 2, cast to MusicSupportService, Exception and JoinPoint, to
 * MusicSupportService.handleException, then returns null.
 */
package com.meizu.media.music.support;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ServiceFailureTask extends AroundClosure {
    public ServiceFailureTask(Object[] allStateFields) {
        super(allStateFields);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicSupportService.handleException(
            (MusicSupportService) state[0],
            (Exception) state[1],
            (JoinPoint) state[2]);
        return null;
    }
}
