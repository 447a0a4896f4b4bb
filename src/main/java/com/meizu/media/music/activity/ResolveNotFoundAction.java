/*
 * An AroundClosure whose run ignores its arguments and calls
 * MusicResolveActivity.printFileNotFoundStack with state ordered as activity,
 * FileNotFoundException, join point.
 */
package com.meizu.media.music.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

import java.io.FileNotFoundException;

public class ResolveNotFoundAction extends AroundClosure {
	public ResolveNotFoundAction(Object[] state) {
		super(state);
	}
	@Override
	public Object run(Object arguments[]) {
		Object[] state = this.state;
		MusicResolveActivity.printFileNotFoundStack((MusicResolveActivity)state[0],(FileNotFoundException)state[1],(JoinPoint)state[2]);
		return null;
	}
}
