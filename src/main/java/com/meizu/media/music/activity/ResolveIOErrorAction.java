/*
 * An AroundClosure whose run ignores its arguments and calls
 * MusicResolveActivity.printIoExceptionStack with the values in state, ordered as activity,
 * IOException, join point.
 */
package com.meizu.media.music.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

import java.io.IOException;

public class ResolveIOErrorAction extends AroundClosure {
	public ResolveIOErrorAction(Object[] state) {
		super(state);
	}
	@Override
	public Object run(Object arguments[]) {
		Object[] state = this.state;
		MusicResolveActivity.printIoExceptionStack((MusicResolveActivity)state[0],(IOException)state[1],(JoinPoint)state[2]);
		return null;
	}
}
