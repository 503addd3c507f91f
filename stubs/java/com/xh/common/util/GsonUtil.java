// Stand-in for the maker's com.xh.common library class com.xh.common.util.GsonUtil.
package com.xh.common.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON with Gson.
 */
public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJsonStr(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * The object json describes, or null when json is null or not valid for clazz.
     */
    public static <T> T fromJson(Class<T> clazz, String json) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException e) {
            Log.w("GsonUtil", "fromJson " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
