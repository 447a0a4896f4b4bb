/*
 * Registers one new handler instance with HandlerRegistrar under each of three string keys:
 * Permission, MusicSearch and MusicPlay. The class is a singleton holder with a private
 * constructor, but register is static and does not go through INSTANCE, so callers invoke it
 * directly with a non-null context.
 */
package com.meizu.media.music.support;

import android.content.Context;

import com.meizu.media.music.support.action.PermissionHandler;
import com.meizu.media.music.support.action.PlayHandler;
import com.meizu.media.music.support.action.SearchHandler;
import com.meizu.messenger.server.HandlerRegistrar;
import com.meizu.messenger.server.RequestHandler;

import kotlin.jvm.internal.Intrinsics;

public final class SupportRegistrar {

    public static final SupportRegistrar INSTANCE;

    static {
        INSTANCE = new SupportRegistrar();
    }

    private SupportRegistrar() {
    }

    public static final void register(Context context) {
        // A null context throws here, before any handler is registered.
        Intrinsics.checkParameterIsNotNull(context, "context");
        HandlerRegistrar.register("Permission", (RequestHandler) new PermissionHandler());
        HandlerRegistrar.register("MusicSearch", (RequestHandler) new SearchHandler());
        HandlerRegistrar.register("MusicPlay", (RequestHandler) new PlayHandler());
    }
}
