/*
 * Plain mutable statics, empty rather than null until assigned; every reader sees whatever was
 * written last.
 */
package com.ralvotor.whitelabel.awsPush;

/**
 * Push identifiers from the last parsed config, shared by the push classes.
 */
public class PushSettings {
    public static String gcmId = "";
    public static String awsId = "";
    public static String awsPoolId = "";
    public static String androidArn = "";
    public static String awsAndroidArn = "";
}
