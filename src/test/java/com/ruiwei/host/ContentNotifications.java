package com.ruiwei.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Objects;

/**
 * Stands in for the device's content service on one point: a change notified on a URI also reaches
 * the observers of the URIs below it, as on a device (Robolectric tells only those at or above it).
 * The app's provider notifies its root URI after each write while every cursor watches its own URI
 * below it. Registered for all runners in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ContentNotifications extends ShadowContentResolver {
    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri watched = ReflectionHelpers.getField(entry, "uri");
            ContentObserver child = ReflectionHelpers.getField(entry, "observer");
            if (Objects.equals(watched.getAuthority(), uri.getAuthority()) && child != observer
                    && watched.getPath() != null && watched.getPath().startsWith(uri.getPath() + "/")) {
                child.dispatchChange(false, watched);
            }
        }
    }
}
