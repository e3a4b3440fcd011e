/*
 * Stand-in for ExoPlayer's cast extension (com.google.android.exoplayer:extension-cast), which
 * the registry does not serve. It keeps the cast context and tells the listener whether a cast
 * session is running, as the cast framework reports it; it plays nothing itself.
 */
package com.google.android.exoplayer2.ext.cast;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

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

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        this.listener = listener;
        castContext.getSessionManager().addSessionManagerListener(new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                listener.onCastSessionAvailable();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                listener.onCastSessionAvailable();
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                listener.onCastSessionUnavailable();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }
        }, CastSession.class);
        if (castContext.getSessionManager().getCurrentCastSession() != null)
            listener.onCastSessionAvailable();
    }

    /** Moves to the start of the current item; this stand-in holds no queue, so nothing moves. */
    public void seekToDefaultPosition() {
    }

    public void seekToDefaultPosition(int windowIndex) {
    }
}
