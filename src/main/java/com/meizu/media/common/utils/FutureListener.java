package com.meizu.media.common.utils;

/**
 * Told on the worker thread once a job is done, whether it finished or was cancelled.
 */
public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
