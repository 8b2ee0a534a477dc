/*
 * Runs AndroidVersion end to end against a local HTTP server. The server returns the APK bytes for
 * /app.apk and versionJson for any other path, counting APK fetches. Each test sets the version
 * JSON through check, waits for the dialog, then clicks Update and checks the install intent and
 * the file's bytes. The cases cover the progress download, no dialog when the build is not newer,
 * a forced update that reuses a matching file, and the notification download that replaces a stale
 * file.
 */
package com.pelronor.hybird.module.anversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelronor.hybird.module.Page;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidVersionTest {
    private static final byte[] APK = "an apk".getBytes();
    /**
     * Must be the MD5 of APK; otherwise needsDownload always sees a mismatch, and the reuse test
     * would fetch the file.
     */
    private static final String APK_MD5 = "bd8e206ed5c13b37322036df22a10096";
    /**
     * Counts only /app.apk requests; version.json fetches add 0.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private String versionJson;
    private Page page;
    private AndroidVersion version;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the OS choose a free port, which check reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean apk = exchange.getRequestURI().getPath().equals("/app.apk");
            // versionJson is read when a request arrives, so check must set it before calling
            // checkVersion.
            byte[] body = apk ? APK : versionJson.getBytes("UTF-8");
            downloads.addAndGet(apk ? 1 : 0);
            // The body length is sent, so the download sees a known total size.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        page = new Page();
        version = new AndroidVersion(page.activity, page.webview);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The tests pass 2 to get a dialog and 0 to get none.
     */
    private AlertDialog check(int versionCode, boolean forceUpdate, boolean showInNotifaction) throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        versionJson = new JSONObject().put("versionCode", versionCode).put("versionName", "2.0").put("msg", "修复")
                .put("downUrl", base + "/app.apk").put("md5", APK_MD5).put("forceUpdate", forceUpdate)
                .put("showInNotifaction", showInNotifaction).toString();
        version.checkVersion(new JSONObject().put("url", base + "/version.json").toString(), "check");
        // When no dialog comes, this waits the full five seconds and returns null.
        Page.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent clickUpdate(AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer starts only after the download finishes, so this waits; peek leaves the
        // intent in place for getNextStartedActivity to take.
        Page.await(() -> shadowOf(page.activity).peekNextStartedActivity() != null);
        return shadowOf(page.activity).getNextStartedActivity();
    }

    private void assertInstalls(Intent intent) throws Exception {
        File apk = version.getDownloadFile(page.activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The file on disk must hold exactly the bytes served.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateDownloadsWithProgressAndInstalls() throws Exception {
        AlertDialog dialog = check(2, false, false);
        assertEquals("2.0", shadowOf(dialog).getTitle());
        assertEquals("修复", shadowOf(dialog).getMessage());
        // The update is not forced, so Cancel is shown.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        assertInstalls(clickUpdate(dialog));
        // One fetch, because no file existed before the click.
        assertEquals(1, downloads.get());
        assertFalse(version.progressDialog.isShowing());
        version.lastProgress = 0;
        // Called directly with a null file to check the percentage: 30,000,000 of 50,000,000 gives
        // 60, and these sizes are large enough that 30,000,000 × 100 would overflow an int.
        new DownloadProgressListener(version, page.activity, null).onProgress(50_000_000, 30_000_000);
        assertEquals(60, version.lastProgress);
    }

    @Test
    public void notNewerShowsNoDialog() throws Exception {
        assertNull(check(0, false, false));
    }

    @Test
    public void forcedUpdateWithTheApkThereInstallsWithoutDownload() throws Exception {
        // Writing the exact APK first makes needsDownload false, so Update installs this file as
        // it is.
        Files.write(version.getDownloadFile(page.activity).toPath(), APK);
        AlertDialog dialog = check(2, true, false);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadowOf(dialog).isCancelable());

        assertInstalls(clickUpdate(dialog));
        // Zero fetches shows the file already there was reused.
        assertEquals(0, downloads.get());
    }

    @Test
    public void notificationDownloadInstalls() throws Exception {
        // These bytes differ from APK, so the MD5 check fails and the file is downloaded again.
        Files.write(version.getDownloadFile(page.activity).toPath(), "an old apk".getBytes());
        AlertDialog dialog = check(2, false, true);
        assertInstalls(clickUpdate(dialog));
        NotificationManager manager = page.activity.getSystemService(NotificationManager.class);
        // This is the channel that downloadInNotification creates.
        assertEquals("download", manager.getNotificationChannels().get(0).getId());
        assertEquals(1, downloads.get());
        // The notification path never creates a progress dialog.
        assertNull(version.progressDialog);
    }
}
