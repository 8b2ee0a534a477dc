// Stand-in for the MD engine's HTTP helper: a GET of text and a download into a file, each on a
// thread of its own, reporting to the RequestListener on the main thread; cancelRequest stops one.
package com.pelronor.hybird.md.engine.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MDHttpUtil {
    private static final Map<String, Thread> requests = new ConcurrentHashMap<>();

    public static void get(String url, RequestListener listener) {
        request(url, null, listener);
    }

    public static void download(String url, File file, RequestListener listener) {
        request(url, file, listener);
    }

    public static void cancelRequest(String url) {
        Thread thread = requests.remove(url);
        if (thread != null) {
            thread.interrupt();
        }
    }

    private static void request(final String url, final File file, final RequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    final int total = connection.getContentLength();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = file == null ? text : new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int current = 0;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            if (isInterrupted()) {
                                throw new IOException("canceled");
                            }
                            out.write(buffer, 0, n);
                            current += n;
                            final int done = current;
                            main.post(() -> listener.onProgress(total, done));
                        }
                    }
                    final String result = file == null ? text.toString("UTF-8") : file.getPath();
                    main.post(() -> listener.onSucess(null, result));
                } catch (final Exception e) {
                    main.post(() -> listener.onError(null, String.valueOf(e.getMessage())));
                } finally {
                    requests.remove(url, this);
                }
            }
        };
        requests.put(url, thread);
        thread.start();
    }
}
