/*
 * Handles the update dialog's download button and picks one of three paths from the VersionInfo
 * after dismissing. When needsDownload is false, it installs the file from getDownloadFile.
 * Otherwise it downloads downUrl, either in a notification or with a progress dialog depending on
 * showInNotifaction. An empty downUrl only writes a log line.
 */
package com.pelronor.hybird.module.anversion;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.util.MDModlueUtil;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final AndroidVersion version;
    private final VersionInfo info;

    DownloadClickListener(AndroidVersion androidVersion, VersionInfo info) {
        this.version = androidVersion;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!TextUtils.isEmpty(this.info.downUrl)) {
            if (!AndroidVersion.needsDownload(this.version, this.version.mContext, this.info)) {
                AndroidVersion.installApk(this.version, this.version.mContext, this.version.getDownloadFile(this.version.mContext));
            } else if (this.info.showInNotifaction) {
                AndroidVersion.downloadInNotification(this.version, this.version.mContext, this.info.downUrl);
            } else {
                // The progress dialog is opened first so that the download that follows has a
                // dialog to update.
                AndroidVersion.showProgressDialog(this.version, this.version.mContext, this.info.downUrl);
                AndroidVersion.downloadWithProgress(this.version, this.version.mContext, this.info.downUrl);
            }
        } else {
            MDModlueUtil.log("\u7248\u672c\u66f4\u65b0,\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a");
        }
    }
}
