// Stand-in for the maker's com.xh.common library class com.xh.common.http.HttpBusinessBaseReq:
// requests to the course server (setting stub.server.url) over HttpURLConnection.
package com.xh.common.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xh.common.base.BaseResBean;
import com.xh.common.util.ViewHandler;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.XHMicroServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubsettings.StubSettings;

/**
 * GET sends params (a Map, a bean or a query String) as the query, POST as a JSON body, with
 * "Authorization: Bearer &lt;stub.user.token&gt;". The callback gets the whole body when its type is a
 * BaseResBean, else "data" when code is 200, else failedCallBack(code, msg); errors give -1.
 */
public final class HttpBusinessBaseReq {
    private static final String TAG = "HttpBusinessBaseReq";
    private static final Gson GSON = new Gson();
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HttpBusinessBaseReq() {
    }

    public static <T> void baseHttpBusinessRequest(String serviceId, HttpRequest.RequestMethod method,
                                                   String path, Object params,
                                                   final BaseRequestCallBack<T> callback) {
        EXECUTOR.execute(() -> {
            String url = buildUrl(path);
            try {
                String body = null;
                if (method == HttpRequest.RequestMethod.GET) {
                    url += query(params);
                } else if (params != null) {
                    body = GSON.toJson(params);
                }
                Log.d(TAG, method + " " + url + (body != null ? " body=" + body : ""));
                deliver(execute(method.name(), url, body), callback);
            } catch (Exception e) {
                Log.w(TAG, method + " " + url + " failed: " + e);
                ViewHandler.post(() -> callback.failedCallBack(-1, String.valueOf(e.getMessage())));
            }
        });
    }

    static String buildUrl(String path) {
        return XHMicroServer.getInstance().getActualIp("") + (path.startsWith("/") ? path : "/" + path);
    }

    static String token() {
        return StubSettings.get("stub.user.token", "");
    }

    private static String query(Object params) throws IOException {
        if (params == null) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        JsonElement tree = GSON.toJsonTree(params);
        for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonNull()) {
                query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v.isJsonPrimitive() ? v.getAsString() : v.toString(), "UTF-8"));
            }
        }
        return query.toString();
    }

    /** Answers {HTTP status, body}. */
    private static Object[] execute(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(30_000);
            conn.setRequestMethod(method);
            String token = token();
            if (!token.isEmpty()) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = input.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return new Object[]{code, new String(out.toByteArray(), StandardCharsets.UTF_8)};
        } finally {
            conn.disconnect();
        }
    }

    private static <T> void deliver(Object[] response, BaseRequestCallBack<T> callback) {
        int httpCode = (Integer) response[0];
        JsonElement root = JsonParser.parseString((String) response[1]);
        JsonObject obj = root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        int code = obj.has("code") ? obj.get("code").getAsInt() : httpCode;
        String msg = obj.has("msg") && !obj.get("msg").isJsonNull() ? obj.get("msg").getAsString() : "HTTP " + httpCode;
        if (httpCode >= 300) {
            ViewHandler.post(() -> callback.failedCallBack(code, msg));
        } else if (BaseResBean.class.isAssignableFrom(TypeToken.get(callback.type).getRawType())) {
            T whole = GSON.fromJson(obj, callback.type);
            ViewHandler.post(() -> callback.successCallBack(whole));
        } else if (code != 200) {
            ViewHandler.post(() -> callback.failedCallBack(code, msg));
        } else {
            T data = GSON.fromJson(obj.get("data"), callback.type);
            ViewHandler.post(() -> callback.successCallBack(data));
        }
    }
}
