package com.meizu.media.common.utils;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnItemDragListenerProxyTest {

    @Test
    public void listWithoutTheHiddenDragPositionGivesMinusOne() {
        assertEquals(-1, OnItemDragListenerProxy.getDragPosition(new ListView(RuntimeEnvironment.getApplication())));
    }
}
