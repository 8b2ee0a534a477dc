package com.pelronor.hybird.module;

import static org.robolectric.Shadows.shadowOf;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The engine's part in the tests and the example: the activity and web view a module is created with. */
public class Page {
    public final MDActivity activity = Robolectric.buildActivity(MDActivity.class).setup().get();
    public final MDWebview webview = new MDWebview(activity);

    public void storeThirdConfig(String name, String json) {
        activity.getSharedPreferences("thirdConfig", 0).edit().putString(name, json).commit();
    }

    public String callback() {
        return shadowOf(webview).getLastEvaluatedJavascript();
    }

    // Runs the main looper until done holds, for five seconds at most.
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
