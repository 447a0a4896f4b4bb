/*
 * An AroundClosure whose run ignores its arguments and passes the ShareJob, MalformedURLException
 * and join point held in state, in that order, to ShareJob.printMalformedUrlStack.
 */
package com.meizu.media.music.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

import java.net.MalformedURLException;

public class ResolveMalformedUrlAction extends AroundClosure {
	public ResolveMalformedUrlAction(Object[] state) {
		super(state);
	}
	@Override
	public Object run(Object arguments[]) {
		Object[] state = this.state;
		MusicResolveActivity.AsyncShare.ShareJob.printMalformedUrlStack((MusicResolveActivity.AsyncShare.ShareJob)state[0],(MalformedURLException)state[1],(JoinPoint)state[2]);
		return null;
	}
}
