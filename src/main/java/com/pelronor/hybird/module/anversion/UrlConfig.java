/*
 * Parses JSON into url and showInNotifaction; missing keys give "" and false, and invalid JSON
 * leaves url null after printing the stack trace.
 */
package com.pelronor.hybird.module.anversion;

import org.json.JSONObject;

public class UrlConfig {
        public String url;
        public boolean showInNotifaction;

        public UrlConfig(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                url = jsonObject.optString("url");
                showInNotifaction = jsonObject.optBoolean("showInNotifaction");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
