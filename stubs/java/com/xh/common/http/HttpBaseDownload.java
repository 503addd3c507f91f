// Stand-in for the maker's com.xh.common library class com.xh.common.http.HttpBaseDownload:
// downloads a file over HttpURLConnection on a background thread; callbacks on the main thread.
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

public final class HttpBaseDownload {

    public interface BaseDownloadCallBack {
        void onStart(boolean isOutSide);

        /** Percent done, 0..100. */
        void onProgress(int progress);

        void onSuccess(String path);

        /** code: HTTP status, or -1 for a network or file error. */
        void onFailed(int code, String msg);
    }

    private HttpBaseDownload() {
    }

    /** Fetches url into path, via a ".part" file. */
    public static void download(final String url, final String path, final boolean isOutSide,
                                final BaseDownloadCallBack callBack) {
        HttpBusinessBaseReq.EXECUTOR.execute(() -> {
            ViewHandler.post(() -> callBack.onStart(isOutSide));
            File target = new File(path);
            File part = new File(path + ".part");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                int code = conn.getResponseCode();
                if (code >= 300) {
                    ViewHandler.post(() -> callBack.onFailed(code, "HTTP " + code));
                    return;
                }
                target.getAbsoluteFile().getParentFile().mkdirs();
                long total = conn.getContentLengthLong();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) Math.min(100L, done * 100L / total) : lastPercent;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            ViewHandler.post(() -> callBack.onProgress(percent));
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                target.delete();
                if (!part.renameTo(target)) {
                    throw new IOException("cannot move download to " + target);
                }
                if (lastPercent != 100) {
                    ViewHandler.post(() -> callBack.onProgress(100));
                }
                ViewHandler.post(() -> callBack.onSuccess(path));
            } catch (Exception e) {
                Log.w("HttpBaseDownload", "download " + url + " failed: " + e);
                part.delete();
                ViewHandler.post(() -> callBack.onFailed(-1, String.valueOf(e.getMessage())));
            }
        });
    }
}
