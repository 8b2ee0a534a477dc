/*
 * Holds one version-check response parsed from JSON. The opt getters turn a missing key into 0, an
 * empty string or false instead of failing. Malformed JSON prints a stack trace and leaves every
 * field at its Java default: 0, null or false.
 */
package com.pelronor.hybird.module.anversion;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
    public boolean forceUpdate;
    public String downUrl;
    public String md5;
    public String msg;
    public boolean showInNotifaction;
    public int versionCode;
    public String versionName;

    public VersionInfo(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            versionCode = jsonObject.optInt("versionCode");
            versionName = jsonObject.optString("versionName");
            msg = jsonObject.optString("msg");
            downUrl = jsonObject.optString("downUrl");
            md5 = jsonObject.optString("md5");
            forceUpdate = jsonObject.optBoolean("forceUpdate");
            showInNotifaction = jsonObject.optBoolean("showInNotifaction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
