// Stand-in for the maker's sign-in provider (a content provider shared by its apps): the signed-in user
// comes from the settings stub.user.* (see stubsettings.StubSettings); none when stub.user.id is empty.
package com.xuehai.provider.core.db;

import android.content.Context;

import stubsettings.StubSettings;

public class CPVDUserData {

    /** Cached until clearCache("user"); a missing user is not cached. */
    private static UserBean cachedUser;

    public static synchronized UserBean getUser(Context context) {
        String userId = StubSettings.get("stub.user.id", "").trim();
        if (cachedUser == null && !userId.isEmpty()) {
            cachedUser = new UserBean(userId, toInt(StubSettings.get("stub.user.schoolId", "")),
                    StubSettings.get("stub.user.name", ""), StubSettings.get("stub.user.schoolName", ""),
                    StubSettings.get("stub.user.token", ""), toInt(StubSettings.get("stub.user.environment", "")));
        }
        return cachedUser;
    }

    public static synchronized void clearCache(String key) {
        if ("user".equals(key)) {
            cachedUser = null;
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
