/*
 * Shadows ContentResolver so that a notification on a URI also reaches observers registered on
 * longer paths under it. After the default delivery it walks Robolectric's static observer
 * registrations, read reflectively. Each observer whose URI lies strictly below the notified one,
 * and that is not the notifying observer, gets dispatchChange.
 */
package com.selrotix.hooha;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Delivers a change notified on a URI also to the observers registered on URIs below it, as
 * Android's content service does; Robolectric's own resolver reaches only observers of the same
 * URI and ancestors that asked for descendants (registered in robolectric.properties).
 */
@Implements(ContentResolver.class)
public class TreeNotifyingContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        // The default delivery covers the same URI and ancestors that asked for descendants, so
        // only strictly deeper URIs are added here.
        super.notifyChange(uri, observer, flags);
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri registered = ReflectionHelpers.getField(entry, "uri");
            ContentObserver registeredObserver = ReflectionHelpers.getField(entry, "observer");
            if (registeredObserver != observer && isBelow(registered, uri)) {
                // Delivered with selfChange false and the notified URI, not the observer's own.
                registeredObserver.dispatchChange(false, uri);
            }
        }
    }

    /**
     * Needs the same non-null authority and more path segments, beginning with all of the notified
     * ones; for example, notifying …/posts reaches …/posts/5 but not …/posts or …/users/5.
     */
    private static boolean isBelow(Uri registered, Uri notified) {
        List<String> below = registered.getPathSegments();
        List<String> above = notified.getPathSegments();
        return registered.getAuthority() != null && registered.getAuthority().equals(notified.getAuthority())
                && below.size() > above.size() && below.subList(0, above.size()).equals(above);
    }
}
