/*
 * Tracks whether a bound song address or play unit matches what the player currently has, and
 * whether that match is playing, and reports both flags to a StateListener. bindInfo binds one
 * kind and clears the other. Each bind, each window attach and each main-thread EventBus message
 * re-runs checkBindingState and then checkBindPlayingState. That order matters because the playing
 * flag is binding && active, so binding must be settled first. Events arrive only between attach
 * and detach.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.media.music.feature.playback.PlaybackStateEvent;
import com.meizu.media.music.feature.playback.PlayerEvent;
import com.meizu.media.music.feature.playback.holder.SongUrlLoader;
import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.PlaybackState;
import com.meizu.media.music.util.PlayingStateHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayStateWidget extends FrameLayout {

    /**
     * After bindInfo at most one of bindedAddress and bindedPlayUnit is non-null, and the address
     * check is tried first in checkBindingState.
     */
    private String bindedAddress = null;
    private IPlayUnit bindedPlayUnit = null;
    private boolean binding = false;
    private boolean bindPlaying = false;
    /**
     * Read once at construction; isActive and getPlayer are queried on this object at every check.
     */
    private PlaybackState currentInfo = PlayingStateHelper.getPlayingState();
    private StateListener stateListener;


    public PlayStateWidget(@NonNull Context context) {
        super(context);
    }

    public PlayStateWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayStateWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
        if (this.stateListener != null) {
            stateListener.onBindingChanged(this, binding);
            // The current values are pushed to a new listener at once; playing is computed from
            // binding and currentInfo.isActive rather than the stored bindPlaying field.
            stateListener.onBindPlayingChanged(this, binding && currentInfo.isActive());
        }
    }

    public void bindInfo(String address) {
        bindedAddress = address;
        bindedPlayUnit = null;
        checkBindingState(SongUrlLoader.getInstance().songUrl, currentInfo.getPlayer());
        checkBindPlayingState(currentInfo.isActive());
    }

    public void bindInfo(IPlayUnit playUnit) {
        bindedPlayUnit = playUnit;
        bindedAddress = null;
        checkBindingState(SongUrlLoader.getInstance().songUrl, currentInfo.getPlayer());
        checkBindPlayingState(currentInfo.isActive());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkBindingState(SongUrlLoader.getInstance().songUrl, currentInfo.getPlayer());
        checkBindPlayingState(currentInfo.isActive());
        EventBusHelper.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressMessage(SongUrlLoader.SongUrl song) {
        checkBindingState(song, currentInfo.getPlayer());
        checkBindPlayingState(currentInfo.isActive());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStateChanged(PlaybackStateEvent event) {
        checkBindPlayingState(currentInfo.isActive());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayUnitChanged(PlayerEvent playerEvent) {
        // Uses the new player carried by the event, while the song still comes from
        // SongUrlLoader's current value.
        checkBindingState(SongUrlLoader.getInstance().songUrl, playerEvent.player);
        checkBindPlayingState(currentInfo.isActive());
    }

    private void checkBindingState(SongUrlLoader.SongUrl song, IPlayUnit playUnit) {
        boolean state = false;
        // An address matches when it equals either the song's key or its url; e.g. binding "abc"
        // matches a song whose key is "abc" even if its url differs. A null song leaves the state
        // false.
        if (this.bindedAddress != null && song != null) {
            state = this.bindedAddress.equals(song.key) || this.bindedAddress.equals(song.url);
        } else if (this.bindedPlayUnit != null && playUnit != null) {
            // A play unit matches when both getType and getId compare equal with ==; a
            // RemoteException from any of these calls leaves the state false.
            try {
                if (this.bindedPlayUnit.getType() == playUnit.getType() && this.bindedPlayUnit.getId() == playUnit.getId()) {
                    state = true;
                }
            } catch (RemoteException e) {
                // reported by the exception-handler aspect
            }
        }
        // Only a change reaches onBindingChanged, so repeated checks with the same result do not
        // notify the listener.
        if (binding != state) {
            onBindingChanged(state);
        }
    }


    private void checkBindPlayingState(boolean playing) {
        // Playing is reported only while bound; e.g. binding false and playing true gives false.
        boolean state = binding && playing;
        if (this.bindPlaying != state) {
            onBindPlayingChanged(state);
        }
    }

    private void onBindingChanged(boolean binding) {
        this.binding = binding;
        if (stateListener != null)
            stateListener.onBindingChanged(this, this.binding);
    }

    private void onBindPlayingChanged(boolean playing) {
        this.bindPlaying = playing;
        if (stateListener != null)
            stateListener.onBindPlayingChanged(this, this.bindPlaying);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register in onAttachedToWindow; while detached, flags are refreshed only
        // by bindInfo.
        EventBusHelper.unregister(this);
    }

    public interface StateListener {
        void onBindingChanged(View v, boolean binding);

        void onBindPlayingChanged(View v, boolean playing);
    }
}
