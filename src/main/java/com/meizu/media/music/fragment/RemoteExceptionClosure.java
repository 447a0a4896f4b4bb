/*
 * Holds a saved state array for an around advice; run casts its first three slots to their
 * expected types and hands them to EditInfoFragment$7.handleException.
 */
package com.meizu.media.music.fragment;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// 环绕通知闭包：用保存的状态执行被织入的 printStackTrace 调用
public class RemoteExceptionClosure extends AroundClosure {
    public RemoteExceptionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        EditInfoFragment$7.handleException((EditInfoFragment$7) state[0],(RemoteException) state[1],(JoinPoint)state[2]);
        return null;
    }

}
