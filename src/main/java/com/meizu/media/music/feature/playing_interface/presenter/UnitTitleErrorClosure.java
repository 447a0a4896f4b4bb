/*
 * Around closure for the title error path: its state holds the presenter, the RemoteException and
 * the join point, and run() hands them to PlayingPresenter.printUnitTitleError.
 */
package com.meizu.media.music.feature.playing_interface.presenter;

import android.os.RemoteException;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AOP Auto-generated class.
 *
 * @see com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter#printUnitTitleError(com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter, android.os.RemoteException, org.aspectj.lang.JoinPoint)
 */
public class UnitTitleErrorClosure extends AroundClosure {

    public UnitTitleErrorClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] parameter) {
        // The run arguments are ignored; everything comes from the state built in getUnitTitle,
        // and null is returned.
        Object[] state = (Object[]) this.state;
        PlayingPresenter.printUnitTitleError((PlayingPresenter) state[0], (RemoteException) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }

}
