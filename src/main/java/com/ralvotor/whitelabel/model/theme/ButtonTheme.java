/*
 * Holds button colours, with a black background and white text and icons as defaults.
 */
package com.ralvotor.whitelabel.model.theme;

/**
 * Colours of the app's buttons and of the icons on them.
 */
public class ButtonTheme {

    public String backgroundColor = "#000000";
    public String textColor = "#FFFFFF";
    public String iconColor = "#FFFFFF";
}
