// Stand-in for the MD engine's module helper: the app's third-party config JSON, by name, lives in its "thirdConfig" preferences.
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.util.Log;

public class MDModlueUtil {
    public static String getThirdConfigInfo(String name, Context context) {
        return context.getSharedPreferences("thirdConfig", Context.MODE_PRIVATE).getString(name, null);
    }

    public static void log(String message) {
        Log.i("MD", message);
    }
}
