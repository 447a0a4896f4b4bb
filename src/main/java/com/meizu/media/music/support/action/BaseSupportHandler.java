/*
 * Supplies the shared request guards for the support handlers: each rejectIf method returns false
 * when its check passes, or writes a numeric code into the result bundle and returns true.
 * Subclasses chain the guards in an if-else ladder, so the first failing guard decides the code
 * and the bundle is sent once.
 */
package com.meizu.media.music.support.action;

import android.os.Bundle;

import com.meizu.media.music.manager.network.MusicNetworkStatusManager;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.messenger.server.DefaultHandler;

public abstract class BaseSupportHandler extends DefaultHandler {

    /**
     * Code 1 means internet permission is not enabled.
     */
    protected boolean rejectIfRestricted(Bundle resultBundle) {
        if (InternetPermissionHelper.isInternetPermissionEnabled()) {
            return false;
        }
        resultBundle.putInt("code", 1);
        return true;
    }

    /**
     * Code 2 means the network status manager reports no connection.
     */
    protected boolean rejectIfOffline(Bundle resultBundle) {
        if (MusicNetworkStatusManager.getInstance().isConnected()) {
            return false;
        }
        resultBundle.putInt("code", 2);
        return true;
    }

    protected boolean rejectIfInvalid(Bundle resultBundle, Bundle requestArgs) {
        if (acceptsArguments(requestArgs)) {
            return false;
        }
        resultBundle.putInt("code", 3);
        return true;
    }

    /**
     * Each subclass decides which request keys make a request acceptable; returning false makes
     * rejectIfInvalid write code 3.
     */
    abstract boolean acceptsArguments(Bundle args);
}
