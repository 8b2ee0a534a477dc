/*
 * Handles the version-check response. A non-empty body is parsed into VersionInfo, and the update
 * dialog is shown only if isNewer accepts it. Progress and errors are ignored, so a failed check
 * shows nothing.
 */
package com.pelronor.hybird.module.anversion;

import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.RequestListener;

import java.util.Map;

class VersionCheckListener implements RequestListener {
    final AndroidVersion version;

    VersionCheckListener(AndroidVersion androidVersion) {
        this.version = androidVersion;
    }

    @Override
    public void onProgress(int total, int current) {
    }

    @Override
    public void onSucess(Map map, String result) {
        if (!MDTextUtil.isEmpty(result)) {
            VersionInfo info = new VersionInfo(result);
            if (AndroidVersion.isNewer(this.version, this.version.mContext.getApplicationContext(), info)) {
                AndroidVersion.showUpdateDialog(this.version, this.version.mContext, info);
            }
        }
    }

    @Override
    public void onError(Map map, String error) {
    }
}
