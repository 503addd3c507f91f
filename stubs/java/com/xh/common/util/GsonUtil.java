// Stand-in for the maker's com.xh.common library class com.xh.common.util.GsonUtil: JSON with Gson.
package com.xh.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String toJsonStr(Object obj) {
        return GSON.toJson(obj);
    }

    /** The object json describes, or null when json is null or not valid for clazz. */
    public static <T> T fromJson(Class<T> clazz, String json) {
        try {
            return json == null ? null : GSON.fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
