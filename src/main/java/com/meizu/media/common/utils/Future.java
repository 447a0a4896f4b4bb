package com.meizu.media.common.utils;

/**
 * The handle of a job submitted to a ThreadPool or a JobLimiter.
 */
public interface Future<T> {
    /**
     * Asks the job to stop; it sees isCancelled() and its CancelListener is called. A job that
     * has not started yet never runs.
     */
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /**
     * Blocks until the job is done and returns what it returned (null when it never ran).
     */
    T get();

    void waitDone();
}
