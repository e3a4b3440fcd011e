/*
 * Overrides the inherited button colours with any given in the JSON. Each missing key keeps the
 * value the superclass set, because field initializers run before this constructor body.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * The button colours of the design config: {"bg_color", "text_color", "icon_color"}.
 */
public class ButtonTheme extends com.ralvotor.whitelabel.model.theme.ButtonTheme {

    public ButtonTheme(JSONObject json) {
        backgroundColor = json.optString("bg_color", backgroundColor);
        textColor = json.optString("text_color", textColor);
        iconColor = json.optString("icon_color", iconColor);
    }
}
