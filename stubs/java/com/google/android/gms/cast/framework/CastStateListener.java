/*
 * Stand-in for the Google Cast framework's state listener (see CastContext).
 */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
