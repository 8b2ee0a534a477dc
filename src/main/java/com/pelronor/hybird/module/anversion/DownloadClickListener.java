package com.pelronor.hybird.module.anversion;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.util.MDModlueUtil;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ AndroidVersion version;
    private final VersionInfo info;

    DownloadClickListener(AndroidVersion androidVersion, VersionInfo info) {
        this.version = androidVersion;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!TextUtils.isEmpty(this.info.downUrl)) {
            if (!AndroidVersion.access$4000(this.version, this.version.mContext, this.info)) {
                AndroidVersion.access$3200(this.version, this.version.mContext, this.version.getDownloadFile(this.version.mContext));
            } else if (this.info.showInNotifaction) {
                AndroidVersion.access$3300(this.version, this.version.mContext, this.info.downUrl);
            } else {
                AndroidVersion.access$3700(this.version, this.version.mContext, this.info.downUrl);
                AndroidVersion.access$3900(this.version, this.version.mContext, this.info.downUrl);
            }
        } else {
            MDModlueUtil.log("\u7248\u672c\u66f4\u65b0,\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a");
        }
    }
}
