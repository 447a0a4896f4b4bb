/*
 * Around closure for the seek error path: its state holds the presenter, the RemoteException and
 * the join point, and run() hands them to PlayingPresenter.printSeekError.
 */
package com.meizu.media.music.feature.playing_interface.presenter;

import android.os.RemoteException;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AOP Auto-generated class.
 *
 * @see com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter#printSeekError(com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter, android.os.RemoteException, org.aspectj.lang.JoinPoint)
 */
public class SeekErrorClosure extends AroundClosure {

    public SeekErrorClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] parameter) {
        // The run arguments are ignored; everything comes from the state built in
        // onStopTrackingTouch.
        Object[] state = (Object[]) this.state;
        PlayingPresenter.printSeekError((PlayingPresenter) state[0], (RemoteException) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }

}
