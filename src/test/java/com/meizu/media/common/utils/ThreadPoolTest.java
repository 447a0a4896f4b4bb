/*
 * Tests ThreadPool futures and JobLimiter. The tests coordinate with worker threads through
 * latches that time out after a few seconds, so a hang fails the test instead of blocking it. The
 * first test checks that the listener receives the same future that holds the job's result. The
 * second checks that cancel() reaches the job's cancel listener and that the done listener still
 * fires. The third checks that a limiter of two never runs more than two jobs at once and skips a
 * job cancelled while it waits.
 */
package com.meizu.media.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadPoolTest {

    @Test
    public void listenerGetsTheResultOfTheJob() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // Captures the future passed to the listener so it can be compared with the one submit
        // returned.
        final AtomicReference<Future<String>> told = new AtomicReference<>();
        Future<String> future = new ThreadPool().submit(new ThreadPool.Job<String>() {
            @Override
            public String run(ThreadPool.JobContext jc) {
                return "cover";
            }
        }, new FutureListener<String>() {
            @Override
            public void onFutureDone(Future<String> f) {
                told.set(f);
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The listener receives the very future that submit returned.
        assertSame(future, told.get());
        assertEquals("cover", told.get().get());
        assertTrue(future.isDone());
        assertFalse(future.isCancelled());
    }

    @Test
    public void cancelWakesTheRunningJobAndStillReportsDone() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        Future<Integer> future = new ThreadPool().submit(new ThreadPool.Job<Integer>() {
            @Override
            public Integer run(final ThreadPool.JobContext jc) {
                final CountDownLatch cancelled = new CountDownLatch(1);
                // Registered before started is counted down, so the test's cancel() cannot arrive
                // before a listener exists.
                jc.setCancelListener(new ThreadPool.CancelListener() {
                    @Override
                    public void onCancel() {
                        cancelled.countDown();
                    }
                });
                started.countDown();
                try {
                    cancelled.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return -1;
                }
                // Returns 0 if a cancel woke the job and 1 if the wait only timed out, so the
                // assertion on get() tells which happened.
                return jc.isCancelled() ? 0 : 1;
            }
        }, new FutureListener<Integer>() {
            @Override
            public void onFutureDone(Future<Integer> f) {
                done.countDown();
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        future.cancel();
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertTrue(future.isCancelled());
        // The job ran to completion, and its result is kept even though the future was cancelled.
        assertEquals(Integer.valueOf(0), future.get());
    }

    @Test
    public void limiterCapsRunningJobsAndDropsCancelledWaitingOnes() throws Exception {
        JobLimiter limiter = new JobLimiter(new ThreadPool(), 2);
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger most = new AtomicInteger();
        final AtomicInteger ran = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);
        // Five listener calls are expected: the four jobs that run plus the cancelled waiting one.
        final CountDownLatch done = new CountDownLatch(5);
        ThreadPool.Job<Void> job = new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                ran.incrementAndGet();
                // Keeps the highest number of jobs seen running at the same time.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // finish
                }
                running.decrementAndGet();
                return null;
            }
        };
        FutureListener<Void> listener = new FutureListener<Void>() {
            @Override
            public void onFutureDone(Future<Void> f) {
                done.countDown();
            }
        };
        // Four jobs: two start and block on release, and two wait for a free slot.
        for (int i = 0; i < 4; i++) {
            limiter.submit(job, listener);
        }
        // A fifth job is cancelled while it still waits; it is done at once with a null result and
        // never runs.
        Future<Void> waiting = limiter.submit(job, listener);
        waiting.cancel();
        assertTrue(waiting.isDone());
        assertNull(waiting.get());
        // Gives the pool time to start whatever it would start, so any job beyond the cap would
        // show up in most.
        Thread.sleep(100);
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(2, most.get());
        // The count is 4, not 5, because the cancelled job never started.
        assertEquals(4, ran.get());
    }
}
