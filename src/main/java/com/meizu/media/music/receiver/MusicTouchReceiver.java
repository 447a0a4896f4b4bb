/*
 * Handles a broadcast whose data Uri contains "/3dtouch/play". When the internet permission is
 * enabled, it asks the playback service proxy to play and records a usage event. It returns early
 * if isGeneralizedPlaying is then true. Otherwise, whether the permission is off or nothing is
 * playing, it reuses the incoming intent to open EmptyActivity with a "nomusic" Uri. A
 * RemoteException is reported with a static join point and skips the activity launch.
 */
package com.meizu.media.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.EmptyActivity;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.musicuxip.UsageStats;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 本地音乐监听
 */
public class MusicTouchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        final Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // This is a substring match on the whole Uri string, so the marker may appear anywhere in
        // it, not only as the exact path.
        if (!data.toString().contains("/3dtouch/play")) {
            return;
        }
        playLocalMusic(context, intent);
    }


    /**
     * 播放歌曲
     */
    private void playLocalMusic(Context context, Intent intent) {
        try {
            final IPlaybackService ms = PlaybackServiceProxy.getProxy();
            //有网络权限
            if (InternetPermissionHelper.isInternetPermissionEnabled()) {
                ms.play(-1);
                Map<String, String> map = new HashMap<>();
                map.put("_src_app_", "3d_press");
                map.put("_src_action_", "playMusic");
                // The event is recorded right after play is requested, before checking whether
                // playback actually started.
                UsageStats.recordEvent(null, "_src_start_", map);
                if (ms.isGeneralizedPlaying()) {
                    return;
                }
            }
        } catch (RemoteException e) {
            JoinPoint joinPoint = Factory.makeJP(startJoinPoint, this, null, e);
            ExceptionReporter.aspectOf().report(joinPoint, e);
            return;
        }
        //没有在播放则启动一个空得activity
        context.startActivity(intent.setClass(context, EmptyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("flyme_3dtouch://com.meizu.media.music/3dtouch/nomusic")));
        Log.w("MusicTouchReceiver00", "no local music");
    }

    /**
     * Join points built once in the static block below; the catch in playLocalMusic passes
     * startJoinPoint to ExceptionReporter.
     */
    private static JoinPoint.StaticPart playJoinPoint = null;
    private static JoinPoint.StaticPart startJoinPoint = null;

    static {
        Factory factory = new Factory("MusicTouchReceiver.java", MusicTouchReceiver.class);
        playJoinPoint = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.receiver.MusicTouchReceiver",
                        "android.os.RemoteException",
                        "<missing>"), 56);
        startJoinPoint = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.receiver.MusicTouchReceiver",
                        "android.os.RemoteException",
                        "<missing>"), 56);
    }
}
