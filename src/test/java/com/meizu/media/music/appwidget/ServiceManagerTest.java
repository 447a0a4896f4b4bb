package com.meizu.media.music.appwidget;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceManagerTest {

    @Test
    public void getServiceReachesTheHiddenServiceManager() {
        assertNotNull(ServiceManager.getService(Context.WINDOW_SERVICE));
    }
}
