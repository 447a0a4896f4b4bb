/*
 * Holds the view, the caught exception and a join point, and when run by around advice, prints
 * that exception's stack trace through the view's static helper.
 */
package com.meizu.media.music.widget;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public  class  EditLyricUpView$AjcClosure1  extends AroundClosure { 
	 public EditLyricUpView$AjcClosure1(Object[] state) { 
	super(state); 
} 
	@Override
	public Object run(Object[] args) {
	EditLyricUpView.printExceptionStackTrace((EditLyricUpView)this.state[0],(Exception)this.state[1], (JoinPoint) this.state[2]); return null; } }
