/*
 * Dialog button handler whose click only dismisses the dialog and starts no download or install.
 */
package com.pelronor.hybird.module.anversion;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AndroidVersion version;

    DismissClickListener(AndroidVersion androidVersion) {
        this.version = androidVersion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
