/*
 * Dialog button handler that dismisses the dialog, then asks MDHttpUtil to cancel the request for
 * the url it was constructed with.
 */
package com.pelronor.hybird.module.anversion;

import android.content.DialogInterface;

import com.pelronor.hybird.md.engine.util.MDHttpUtil;

class CancelDownloadClickListener implements DialogInterface.OnClickListener {
    final AndroidVersion version;
    private final String url;

    CancelDownloadClickListener(AndroidVersion androidVersion, String url) {
        this.version = androidVersion;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MDHttpUtil.cancelRequest(this.url);
    }
}
