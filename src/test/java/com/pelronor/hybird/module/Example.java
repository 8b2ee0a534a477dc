/*
 * Runs one module method under Robolectric and prints what came out: the page callback, any alert
 * dialog and any started activity. The system properties module, method and params choose the
 * class, its (params, callbackId) method and the argument. The aliPay property, when set, is
 * stored as that third-party config first.
 */
package com.pelronor.hybird.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the engine's part for one call of a module (README). */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Page page = new Page();
        if (System.getProperty("aliPay") != null) {
            page.storeThirdConfig("aliPay", System.getProperty("aliPay"));
        }
        // module is resolved below com.pelronor.hybird.module, so it must include the subpackage,
        // e.g. module=aliPay.AliPay.
        Class<?> module = Class.forName("com.pelronor.hybird.module." + System.getProperty("module"));
        // The module must have a (Context, MDWebview) constructor, matching MDModule's.
        Object instance = module.getConstructor(Context.class, MDWebview.class).newInstance(page.activity, page.webview);
        // The callbackId is fixed as "example", so any callback names that id.
        module.getMethod(System.getProperty("method"), String.class, String.class)
                .invoke(instance, System.getProperty("params"), "example");
        // Waits up to five seconds for a callback or a dialog; if neither comes, the timeout
        // passes and nulls are printed.
        Page.await(() -> page.callback() != null || ShadowAlertDialog.getLatestAlertDialog() != null);

        System.out.println("callback: " + page.callback());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // getNextStartedActivity consumes the intent; null means nothing was started.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        System.out.println("started: " + (started == null ? null : started.toUri(0)));
    }
}
