/*
 * Adapts a caught back-press exception to ExceptionReporter's around advice: run unpacks the
 * stored state and hands it to BaseUiActivity.handleBackPressedException.
 */
package com.meizu.media.music.activity.base;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackPressedExceptionClosure extends AroundClosure {

    public BackPressedExceptionClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The array order must match the one built in BaseUiActivity.onBackPressed.
        BaseUiActivity.handleBackPressedException((BaseUiActivity) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }

}
