// Stand-in for the maker's com.xh.common library class com.xh.common.http.HttpBusinessBaseReq.
package com.xh.common.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.xh.common.util.ViewHandler;
import com.xh.networkclient.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubsettings.StubSettings;

/**
 * Business requests to the course server (setting stub.server.url), over HttpURLConnection on a
 * background thread, with "Authorization: Bearer &lt;stub.user.token&gt;". GET sends params (a Map,
 * a bean or a ready query String) as the query string; other methods send them as a JSON body
 * (a String is sent as it is). The answer {"code", "msg", "data"} goes to the callback on the main
 * thread: the whole body when its type is a BaseResBean, else "data" when code is 200, else
 * failedCallBack(code, msg); network and parse errors give failedCallBack(-1, message).
 */
public final class HttpBusinessBaseReq {
    private static final String TAG = "HttpBusinessBaseReq";
    static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8089";
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 30_000;

    private static final Gson GSON = new Gson();
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });

    private HttpBusinessBaseReq() {
    }

    /**
     * @param serviceId id of the micro service (the stand-in has one server: unused)
     * @param method    GET, or a method whose params travel as a JSON body
     * @param path      path on the server (an absolute http(s) url is used as it is)
     * @param params    null, a Map, a bean or a String
     */
    public static <T> void baseHttpBusinessRequest(String serviceId, HttpRequest.RequestMethod method,
                                                   String path, Object params,
                                                   final BaseRequestCallBack<T> callback) {
        final String methodName = method == null ? "GET" : method.name();
        EXECUTOR.execute(() -> {
            String url = null;
            try {
                url = buildUrl(path);
                String body = null;
                if ("GET".equals(methodName)) {
                    url = appendQuery(url, params);
                } else if (params != null) {
                    body = params instanceof String ? (String) params : GSON.toJson(params);
                }
                Log.d(TAG, methodName + " " + url + (body != null ? " body=" + body : ""));
                Response response = execute(methodName, url, body);
                deliver(response, callback);
            } catch (Exception e) {
                Log.w(TAG, methodName + " " + url + " failed: " + e);
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                ViewHandler.post(() -> callback.failedCallBack(-1, msg));
            }
        });
    }

    static String serverUrl() {
        String base = StubSettings.get("stub.server.url", DEFAULT_SERVER_URL);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    static String buildUrl(String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return serverUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    static String token() {
        return StubSettings.get("stub.user.token", "");
    }

    private static String appendQuery(String url, Object params) throws UnsupportedEncodingException {
        if (params == null) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        if (params instanceof String) {
            query.append((String) params);
        } else if (params instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    appendPair(query, String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        } else {
            JsonElement tree = GSON.toJsonTree(params);
            if (tree.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (v == null || v.isJsonNull()) {
                        continue;
                    }
                    appendPair(query, e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static void appendPair(StringBuilder query, String key, String value) throws UnsupportedEncodingException {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static final class Response {
        final int httpCode;
        final String body;

        Response(int httpCode, String body) {
            this.httpCode = httpCode;
            this.body = body;
        }
    }

    private static Response execute(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            if ("PATCH".equals(method)) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                conn.setRequestMethod(method);
            }
            conn.setRequestProperty("Accept", "application/json");
            String token = token();
            if (token != null && !token.isEmpty()) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new Response(code, in == null ? "" : readAll(in));
        } finally {
            conn.disconnect();
        }
    }

    static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static <T> void deliver(Response response, BaseRequestCallBack<T> callback) {
        JsonElement root = null;
        if (!response.body.trim().isEmpty()) {
            root = JsonParser.parseString(response.body);
        }
        JsonObject obj = root != null && root.isJsonObject() ? root.getAsJsonObject() : null;
        if (response.httpCode < 200 || response.httpCode >= 300) {
            int code = obj != null && isInt(obj.get("code")) ? obj.get("code").getAsInt() : response.httpCode;
            String msg = obj != null && obj.has("msg") && !obj.get("msg").isJsonNull()
                    ? obj.get("msg").getAsString() : "HTTP " + response.httpCode;
            ViewHandler.post(() -> callback.failedCallBack(code, msg));
            return;
        }
        if (obj == null) {
            throw new IllegalStateException("not a JSON object answer: " + abbreviate(response.body));
        }
        Type type = callback.getType();
        if (callback.isWholeBodyType()) {
            T whole = GSON.fromJson(obj, type);
            ViewHandler.post(() -> callback.successCallBack(whole));
            return;
        }
        int code = isInt(obj.get("code")) ? obj.get("code").getAsInt() : -1;
        if (code != 200) {
            String msg = obj.has("msg") && !obj.get("msg").isJsonNull() ? obj.get("msg").getAsString() : "";
            ViewHandler.post(() -> callback.failedCallBack(code, msg));
            return;
        }
        JsonElement data = obj.get("data");
        T value;
        if (data == null || data.isJsonNull()) {
            value = null;
        } else if (BaseRequestCallBack.rawClass(type) == String.class && !data.isJsonPrimitive()) {
            @SuppressWarnings("unchecked")
            T text = (T) data.toString();
            value = text;
        } else {
            value = GSON.fromJson(data, type);
        }
        final T result = value;
        ViewHandler.post(() -> callback.successCallBack(result));
    }

    private static boolean isInt(JsonElement e) {
        if (!(e instanceof JsonPrimitive)) {
            return false;
        }
        try {
            e.getAsInt();
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }
}
