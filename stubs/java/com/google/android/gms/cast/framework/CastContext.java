/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), whose CastContext loads
 * its implementation from Google Play services at run time and so cannot start on this host. It
 * keeps the receiver application and the cast state listeners; with no cast device to be found
 * here, the state stays NO_DEVICES_AVAILABLE.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CastContext {

    private static CastContext instance;
    private final List<CastStateListener> listeners = new ArrayList<>();
    private String receiverApplicationId;

    /**
     * Context is ignored here; the real call needs an options provider named in the manifest and
     * throws without one.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null)
            instance = new CastContext();
        return instance;
    }

    public void setReceiverApplicationId(String applicationId) {
        receiverApplicationId = applicationId;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        listeners.remove(listener);
    }
}
