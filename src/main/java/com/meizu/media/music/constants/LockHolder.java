/*
 * One shared monitor: every caller of INSTANCE.getLock() receives the same static object to
 * synchronize on.
 */
package com.meizu.media.music.constants;

public final class LockHolder {
    public static final LockHolder INSTANCE = new LockHolder();

    private final static Object LOCK = new Object();

    private LockHolder(){}

    public Object getLock(){
        return LOCK;
    }
}
