package com.ralvotor.whitelabel.awsPush.subscriber;

/**
 * Subscribes this device to the publisher's push messages.
 */
public interface PushSubscriber {

    /** true subscribes, as far as the config and the user's switch allow; false unsubscribes. */
    void setEnabled(boolean enabled);
}
