/*
 * Request listener for the APK download. It advances the progress dialog stored on AndroidVersion.
 * On success it closes the dialog and installs the downloaded file; on error it only closes the
 * dialog.
 */
package com.pelronor.hybird.module.anversion;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.RequestListener;

import java.io.File;
import java.util.Map;

class DownloadProgressListener implements RequestListener {
    final AndroidVersion version;
    private final Context context;
    private final File file;

    DownloadProgressListener(AndroidVersion androidVersion, Context context, File file) {
        this.version = androidVersion;
        this.context = context;
        this.file = file;
    }

    @Override
    public void onProgress(int total, int current) {
        if (this.version.progressDialog != null) {
            // 100L makes the product long, so large byte counts do not overflow int; e.g.
            // 3,000,000 of 6,000,000 gives 50.
            int progress = (int) (current * 100L / total);
            // Updates only when progress gains more than 5 points, e.g. from lastProgress 10 the
            // bar moves at 16, not 15.
            if (progress - this.version.lastProgress > 5) {
                this.version.progressDialog.setProgress(progress);
                this.version.lastProgress = progress;
            }
        }
    }

    @Override
    public void onSucess(Map map, String result) {
        this.version.progressDialog.dismiss();
        AndroidVersion.installApk(this.version, this.context, this.file);
    }

    @Override
    public void onError(Map map, String error) {
        this.version.progressDialog.dismiss();
    }
}
