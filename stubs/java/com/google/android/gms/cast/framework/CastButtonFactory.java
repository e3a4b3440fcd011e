/*
 * Stand-in for the Google Cast framework's button factory (see CastContext). With no cast
 * device to be found, the media route button has no route to offer and is left as it is.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
