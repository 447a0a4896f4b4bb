/*
 * Activity that shows nothing but the full player. Once the base class calls onReady, the mini
 * panel is hidden by setting its height to 0, and the player is expanded after the base class's
 * 300 ms delay. The activity finishes as soon as the panel reaches COLLAPSED, so closing the
 * player closes the activity.
 */
package com.meizu.media.music.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.ui.ActivityBarStyle;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * 仅有播放界面的空Activity
 */
public class SinglePlayingActivity extends BaseMusicContentActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onReady(Bundle savedInstanceState) {
        ActivityBarStyle.apply(this,false,false);
        //隐藏迷你播放面板
        setPanelShown(false);
        //刷新
        refreshPlayingFragment();
        //监听返回动作
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only COLLAPSED ends the activity; any other new state, such as EXPANDED, leaves
                // it open.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    finish();
                }
            }
        });
    }
}
