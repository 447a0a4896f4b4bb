/*
 * Answers a permission query synchronously with a bundle whose boolean "result" tells whether
 * internet permission is enabled; no code is written and the request arguments are not read.
 */
package com.meizu.media.music.support.action;

import android.os.Bundle;

import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.messenger.server.ICallback;

public class PermissionHandler extends BaseSupportHandler {

    @Override
    public Bundle handleRequest(Bundle requestArgs, ICallback callback) {
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("result", InternetPermissionHelper.isInternetPermissionEnabled());
        return resultBundle;
    }

    /**
     * Always true, since handleRequest reads no arguments.
     */
    @Override
    boolean acceptsArguments(Bundle args) {
        return true;
    }
}
