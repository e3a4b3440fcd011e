/*
 * Reads the paywall switch once, at construction; a missing "s", or any value other than 1, keeps
 * it off.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * Whether the paywall is on: {"s": 1}.
 */
public class PaywallConfig {

    private boolean enabled;

    public PaywallConfig(JSONObject json) {
        enabled = json.optInt("s") == 1;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
