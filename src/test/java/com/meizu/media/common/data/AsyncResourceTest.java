/*
 * Checks the asynchronous loading of a resource. Cover passes a job to its executor, and that job
 * blocks on a latch so each test decides when the result comes back. The shared lists record what
 * onLoadFinished and recycleResource receive, and waitForDelivery pumps the main looper until a
 * delivery shows up. One test recycles after the result is delivered. The other recycles while the
 * job is still running, to show that a late result goes to recycleResource and is reported as
 * null.
 */
package com.meizu.media.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meizu.media.common.utils.SimpleJobExecutor;
import com.meizu.media.common.utils.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncResourceTest {
    /**
     * Callbacks may write these from a thread other than the test's, so the lists are
     * synchronized.
     */
    private final List<String> mFinished = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mRecycled = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counted down as soon as the job starts running, so a test can act while the job is known to
     * be in flight.
     */
    private final CountDownLatch mStarted = new CountDownLatch(1);
    /**
     * Holds the job until the test counts it down; after five seconds the job gives up waiting and
     * returns "art" anyway.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);

    private class Cover extends AsyncResource<String> {
        Cover() {
            super(new SimpleJobExecutor<String>(2));
        }

        @Override
        public ThreadPool.Job<String> requestResource() {
            return new ThreadPool.Job<String>() {
                @Override
                public String run(ThreadPool.JobContext jc) {
                    mStarted.countDown();
                    try {
                        mRelease.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupted wait yields null instead of the resource.
                        return null;
                    }
                    return "art";
                }
            };
        }

        @Override
        public void onLoadFinished(String resource) {
            mFinished.add(resource);
        }

        @Override
        protected void recycleResource(String resource) {
            mRecycled.add(resource);
        }
    }

    private void waitForDelivery() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each round
        // so posted deliveries can run. It stops at the first recorded result; on timeout it
        // returns quietly and leaves the assertions to fail.
        for (int i = 0; i < 500 && mFinished.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadDeliversOnTheExecutorThreadAndRecycleFreesIt() throws Exception {
        Cover cover = new Cover();
        cover.startLoad();
        // The job is blocked on mRelease at this point, so the request must still be in progress.
        assertTrue(cover.isRequestInProgress());
        mRelease.countDown();
        waitForDelivery();
        assertEquals(Arrays.asList("art"), mFinished);
        assertEquals("art", cover.get());
        // Recycling after delivery hands the delivered resource to recycleResource.
        cover.recycle();
        assertEquals(Arrays.asList("art"), mRecycled);
        assertTrue(cover.isRecycled());
    }

    @Test
    public void resultArrivingAfterRecycleIsFreedAndNotShown() throws Exception {
        Cover cover = new Cover();
        cover.startLoad();
        // Waiting on mStarted makes sure recycle happens while the job runs, not before it starts.
        assertTrue(mStarted.await(5, TimeUnit.SECONDS));
        cover.recycle();
        mRelease.countDown();
        waitForDelivery();
        // The late result is not shown: onLoadFinished gets null, while the real "art" goes to
        // recycleResource.
        assertEquals(Arrays.asList((String) null), mFinished);
        assertEquals(Arrays.asList("art"), mRecycled);
    }
}
