/*
 * Stand-in for ExoPlayer's cast extension (com.google.android.exoplayer:extension-cast), which
 * the registry does not serve. It keeps the cast context and the session listener; the cast
 * framework stand-in finds no device, so no session ever becomes available. It plays nothing.
 */
package com.google.android.exoplayer2.ext.cast;

import com.google.android.gms.cast.framework.CastContext;

public class CastPlayer {

    public interface SessionAvailabilityListener {
        void onCastSessionAvailable();

        void onCastSessionUnavailable();
    }

    private final CastContext castContext;
    private SessionAvailabilityListener listener;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    /**
     * Kept but never called in this stub; ExoPlayer's CastPlayer calls it as cast sessions start
     * and end.
     */
    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        this.listener = listener;
    }

    /** Moves to the start of the current item; with no session there is no item to move in. */
    public void seekToDefaultPosition() {
    }

    public void seekToDefaultPosition(int windowIndex) {
    }

    /** Drops the session listener; the player is not to be used after. */
    public void release() {
        listener = null;
    }
}
