/*
 * Extends DlnaMediaPlayer so start can either play locally or send playback to a DLNA device, and
 * adds distinctly named setters that each forward to one superclass data-source method.
 */
package com.meizu.media.music.player;

import android.content.Context;
import android.net.Uri;

import com.meizu.normandie.dlna.service.IDlnaCallback;
import com.meizu.normandie.media.DlnaMediaPlayer;

import java.io.IOException;
import java.util.Map;

public class DlnaMediaPlayerWrapper extends DlnaMediaPlayer {
    private Context context = null;
    public DlnaMediaPlayerWrapper(Context context){
        this.context = context;
    }

    @Override
    public void start() throws IllegalStateException {
        // With no device id in the inherited field, playback starts normally; otherwise dlnaPlay
        // is sent with a callback whose result is ignored.
        if(mDeviceId == null) {
            super.start();
        }else{
            dlnaPlay(new IDlnaCallback.Stub() {
                @Override
                public void onResult(int stat, String msg, Map arg1) {
                }
            });
        }
    }

    /**
     * Passes the path and header map unchanged to setDataSourceWithInfo.
     */
    public void setDataSourceWithHeaders(String path, Map<String, String> headers)
            throws IOException,
            IllegalArgumentException,
            SecurityException,
            IllegalStateException {
        super.setDataSourceWithInfo(path, headers);
    }

    /**
     * The path and Uri variants each forward to the matching setDataSource overload.
     */
    public void setDataSourcePath(String path) throws IOException,
            IllegalArgumentException,
            SecurityException,
            IllegalStateException {
        super.setDataSource(path);
    }

    public void setDataSourceUri(Context context, Uri uri) throws IOException,
            IllegalArgumentException,
            SecurityException,
            IllegalStateException {
        super.setDataSource(context, uri);
    }

}
