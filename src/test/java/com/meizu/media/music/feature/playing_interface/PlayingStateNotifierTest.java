/*
 * Checks that PlayingStateNotifier.setExpanded posts the notifier itself on the bus that
 * EventBusHelper registers subscribers with, by comparing the delivered object's identity with the
 * one the test created.
 */
package com.meizu.media.music.feature.playing_interface;

import static org.junit.Assert.assertSame;

import com.meizu.media.music.util.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayingStateNotifierTest {

    public static class Subscriber {
        /**
         * The last notifier delivered; it stays null until an event arrives, so a missed delivery
         * fails assertSame.
         */
        PlayingStateNotifier received;

        @Subscribe
        public void onPlayingState(PlayingStateNotifier notifier) {
            received = notifier;
        }
    }

    @Test
    public void setExpandedReachesASubscriberRegisteredThroughEventBusHelper() {
        Subscriber subscriber = new Subscriber();
        EventBusHelper.register(subscriber);
        try {
            PlayingStateNotifier notifier = new PlayingStateNotifier();
            notifier.setExpanded(true);
            assertSame(notifier, subscriber.received);
        } finally {
            // Unregistering in finally keeps the subscriber off the shared bus for later tests
            // even when the assertion fails.
            EventBusHelper.unregister(subscriber);
        }
    }
}
