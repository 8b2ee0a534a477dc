// Stand-in for the MD engine's module base (the engine that loads the modules is not ours).
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;

public class MDModule {
    public Context mContext;
    protected MDWebview mWebview;

    public MDModule(Context context, MDWebview webview) {
        this.mContext = context;
        this.mWebview = webview;
    }

    // Runs the page's JavaScript callback with the result.
    public void excuteCallback(CallbackInfo info) {
        mWebview.evaluateJavascript("MD.callback(" + JSONObject.quote(info.callbackId) + ","
                + JSONObject.quote(info.data) + "," + JSONObject.quote(info.error) + ")", null);
    }
}
