// Stand-in for the maker's com.xh.common library class com.xh.common.http.HttpBaseDownload.
package com.xh.common.http;

import android.util.Log;

import com.xh.common.util.ViewHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HttpURLConnection on a background thread; callbacks on the main thread.
 */
public final class HttpBaseDownload {
    private static final String TAG = "HttpBaseDownload";

    /**
     * Download callbacks, all on the main thread.
     */
    public interface BaseDownloadCallBack {
        /** The download starts; isOutSide as given to {@link #download}. */
        void onStart(boolean isOutSide);

        /** Percent done, 0..100 (only while the size is known), each value once. */
        void onProgress(int progress);

        /** The file is complete at path. */
        void onSuccess(String path);

        /** code: HTTP status, or -1 for a network or file error. */
        void onFailed(int code, String msg);
    }

    private HttpBaseDownload() {
    }

    /**
     * Fetches url (a path starting with "/" is taken on the course server) into path, writing a
     * ".part" file first and renaming it when complete; parent folders are made.
     */
    public static void download(final String url, final String path, final boolean isOutSide,
                                final BaseDownloadCallBack callBack) {
        HttpBusinessBaseReq.EXECUTOR.execute(() -> {
            ViewHandler.post(() -> callBack.onStart(isOutSide));
            File target = new File(path);
            File part = new File(path + ".part");
            HttpURLConnection conn = null;
            try {
                String fullUrl = url != null && url.startsWith("/") ? HttpBusinessBaseReq.buildUrl(url) : url;
                conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                conn.setConnectTimeout(15_000);
                conn.setReadTimeout(60_000);
                if (fullUrl.startsWith(HttpBusinessBaseReq.serverUrl())) {
                    String token = HttpBusinessBaseReq.token();
                    if (token != null && !token.isEmpty()) {
                        conn.setRequestProperty("Authorization", "Bearer " + token);
                    }
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    final String msg = "HTTP " + code;
                    ViewHandler.post(() -> callBack.onFailed(code, msg));
                    return;
                }
                File parent = target.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create folder " + parent);
                }
                long total = conn.getContentLengthLong();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            final int percent = (int) Math.min(100L, done * 100L / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                ViewHandler.post(() -> callBack.onProgress(percent));
                            }
                        }
                    }
                }
                if (target.exists() && !target.delete()) {
                    throw new IOException("cannot replace " + target);
                }
                if (!part.renameTo(target)) {
                    throw new IOException("cannot move download to " + target);
                }
                if (lastPercent != 100) {
                    ViewHandler.post(() -> callBack.onProgress(100));
                }
                ViewHandler.post(() -> callBack.onSuccess(path));
            } catch (Exception e) {
                Log.w(TAG, "download " + url + " failed: " + e);
                //noinspection ResultOfMethodCallIgnored
                part.delete();
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                ViewHandler.post(() -> callBack.onFailed(-1, msg));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
