// Stand-in for the maker's sign-in provider (a content provider shared by its apps). Here the signed-in
// user comes from the settings stub.user.* (see stubsettings.StubSettings): none when stub.user.id is
// empty or absent.
package com.xuehai.provider.core.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import stubsettings.StubSettings;

public class CPVDUserData {

    /** The cache key of the signed-in user. */
    public static final String KEY_USER = "user";

    private static final Map<String, Object> CACHE = new HashMap<>();

    private CPVDUserData() {
    }

    /**
     * The signed-in user, or null when there is none. The answer is cached under "user" until
     * {@link #clearCache(String)} drops it; a missing user is not cached.
     */
    public static UserBean getUser(Context context) {
        synchronized (CACHE) {
            Object cached = CACHE.get(KEY_USER);
            if (cached instanceof UserBean) {
                return (UserBean) cached;
            }
            UserBean user = readUser();
            if (user != null) {
                CACHE.put(KEY_USER, user);
            }
            return user;
        }
    }

    /** Drops what is cached under key, so the next read asks the settings again. */
    public static void clearCache(String key) {
        synchronized (CACHE) {
            CACHE.remove(key);
        }
    }

    private static UserBean readUser() {
        String userId = StubSettings.get("stub.user.id", "").trim();
        if (userId.isEmpty()) {
            return null;
        }
        return new UserBean(
                userId,
                toInt(StubSettings.get("stub.user.schoolId", "")),
                StubSettings.get("stub.user.name", ""),
                StubSettings.get("stub.user.schoolName", ""),
                StubSettings.get("stub.user.token", ""),
                toInt(StubSettings.get("stub.user.environment", "")));
    }

    /** A whole number, or 0 when the text is not one. */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
