/*
 * Turns a native-ad JSON object into enabled, unit, count and size settings, with fixed fallbacks.
 */
package com.ralvotor.whitelabel.model;

import com.ralvotor.whitelabel.other.logging.AppLog;

import org.json.JSONObject;

public class NativeAdConfig {

    private Boolean adEnabled;
    private int adHeight,adWidth;
    private String adUnit="";
    private int adCount = 5;

    /**
     * Given null, adEnabled stays null, so getAdEnabled returns null rather than false. adCount
     * stays 5 and adUnit stays "".
     */
    public NativeAdConfig(JSONObject jsonObject) {


        if(jsonObject!=null) {
            AppLog.log("NativeAdConfig", "jsonObject: " + jsonObject.optInt("count"));

            try {
                // Ads are enabled only when "s" is exactly 1. A missing or non-numeric "s" reads
                // as 0.
                this.setAdEnabled(jsonObject.optInt("s") == 1);
            } catch (Exception ex) {
                this.setAdEnabled(false);
            }

            // The unit, count and size are read only for enabled ads. For disabled ads they keep
            // their field defaults.
            if (this.getAdEnabled()) {
                this.setAdUnit(jsonObject.optString("adunit"));
                // A missing or non-numeric "count" keeps 5. Height falls back to 100 and width to
                // 320 in the same way.
                this.setAdCount(jsonObject.optInt("count", 5));
                try{
                    this.setAdHeight(jsonObject.optInt("h", 100));
                }
                catch(Exception e){
                    e.printStackTrace();
                    this.setAdHeight(100);
                }
                try {
                    this.setAdWidth(jsonObject.optInt("w", 320));
                }
                catch(Exception e){
                    e.printStackTrace();
                    this.setAdWidth(320);
                }
            }
        }
    }


    public Boolean getAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(Boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setAdHeight(Integer adHeight) {
        this.adHeight = adHeight;
    }


    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAdUnit() {
        return adUnit;
    }


    public void setAdWidth(Integer adWidth) {
        this.adWidth = adWidth;
    }

    public Integer getAdCount() {
        return adCount;
    }

    public void setAdCount(Integer adCount) {
        this.adCount = adCount;
    }
}
