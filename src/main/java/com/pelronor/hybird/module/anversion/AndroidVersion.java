/*
 * Checks a server for a newer app build and drives the update. checkVersion fetches the version
 * info over HTTP and passes it to VersionCheckListener. The static helpers compare version codes,
 * show the update and progress dialogs, download the APK to one fixed file and start the
 * installer. Each helper takes the module instance as its first argument, and progressDialog and
 * lastProgress live on that instance so the progress listeners can reach them. needsDownload lets
 * an APK already at getDownloadFile be reused when its MD5 matches.
 */
package com.pelronor.hybird.module.anversion;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.util.MDHttpUtil;
import com.pelronor.hybird.md.engine.util.RequestListener;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public class AndroidVersion extends MDModule {
    private static final int NOTIFICATION_ID = 1;
    /**
     * Only showProgressDialog assigns this, so it stays null when the download goes through the
     * notification instead.
     */
    public ProgressDialog progressDialog;
    /**
     * Progress as a percentage, reset to 0 by showProgressDialog; in the tests,
     * DownloadProgressListener records 30,000,000 of 50,000,000 bytes as 60.
     */
    public int lastProgress;

    public AndroidVersion(Context context, MDWebview webview) {
        super(context, webview);
    }

    // 页面调用：params 为 UrlConfig（url），从 url 取 VersionInfo
    public void checkVersion(String params, String callbackId) {
        // params must be JSON with a url field; the version info arrives later in
        // VersionCheckListener and is not returned here.
        MDHttpUtil.get(new UrlConfig(params).url, new VersionCheckListener(this));
    }

    public File getDownloadFile(Context context) {
        // One fixed path in the app's external files directory, so each download overwrites the
        // last APK and needsDownload always checks this same file.
        return new File(context.getExternalFilesDir(null), "update.apk");
    }

    // 安装 apk
    static void installApk(AndroidVersion version, Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because context need not be an activity, and starting an activity
        // from a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 在通知栏中下载，下载完成后安装
    static void downloadInNotification(final AndroidVersion version, final Context context, String url) {
        final File file = version.getDownloadFile(context);
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does nothing, so repeat downloads are
        // harmless; LOW importance shows progress without sound.
        manager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
        final Notification.Builder builder = new Notification.Builder(context, "download")
                .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在下载");
        // The notification is posted before the download starts, and every update reuses
        // NOTIFICATION_ID so each one replaces it.
        manager.notify(NOTIFICATION_ID, builder.build());
        MDHttpUtil.download(url, file, new RequestListener() {
            @Override
            public void onProgress(int total, int current) {
                // setProgress changes the shared builder, and posting under the same id replaces
                // the notification instead of adding a new one.
                manager.notify(NOTIFICATION_ID, builder.setProgress(total, current, false).build());
            }

            @Override
            public void onSucess(Map map, String result) {
                manager.cancel(NOTIFICATION_ID);
                installApk(version, context, file);
            }

            @Override
            public void onError(Map map, String error) {
                // On failure the notification is removed and nothing else happens; no install is
                // started.
                manager.cancel(NOTIFICATION_ID);
            }
        });
    }

    // 服务器版本是否比已安装的新
    static boolean isNewer(AndroidVersion version, Context context, VersionInfo info) {
        try {
            // Only the integer version codes are compared; versionName plays no part, and an equal
            // code counts as not newer.
            return info.versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, this is treated as no update.
            return false;
        }
    }

    // 更新对话框，强制更新时不能取消
    static void showUpdateDialog(AndroidVersion version, Context context, VersionInfo info) {
        // With forceUpdate the dialog ignores back and outside taps, and because it has no
        // negative button, Update is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(info.versionName).setMessage(info.msg)
                .setCancelable(!info.forceUpdate).setPositiveButton("更新", new DownloadClickListener(version, info));
        if (!info.forceUpdate) {
            builder.setNegativeButton("取消", new DismissClickListener(version));
        }
        builder.show();
    }

    // 下载进度对话框
    static void showProgressDialog(AndroidVersion version, Context context, String url) {
        version.progressDialog = new ProgressDialog(context);
        version.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        version.progressDialog.setTitle("正在下载");
        // Not cancelable, so the download can be stopped only through the Cancel button, whose
        // listener is given the url.
        version.progressDialog.setCancelable(false);
        version.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new CancelDownloadClickListener(version, url));
        version.lastProgress = 0;
        version.progressDialog.show();
    }

    // 下载到 getDownloadFile，进度显示在对话框中，完成后安装
    static void downloadWithProgress(AndroidVersion version, Context context, String url) {
        File file = version.getDownloadFile(context);
        MDHttpUtil.download(url, file, new DownloadProgressListener(version, context, file));
    }

    // 是否需要下载：文件不存在或 MD5 不符
    static boolean needsDownload(AndroidVersion version, Context context, VersionInfo info) {
        File file = version.getDownloadFile(context);
        // A missing file skips hashing. equalsIgnoreCase accepts upper-case hashes from the
        // server. If md5 returns null the comparison is false, so a file that cannot be read is
        // downloaded again.
        return !file.exists() || !info.md5.equalsIgnoreCase(md5(file));
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // Signum 1 makes BigInteger read the 16 digest bytes as unsigned, and %032x pads with
            // leading zeros; a digest starting with byte 0x0a gives "0a..." rather than "a...".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            // A read error gives null, which needsDownload treats as a mismatch.
            return null;
        }
    }
}
