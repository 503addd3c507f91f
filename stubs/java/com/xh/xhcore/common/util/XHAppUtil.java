// Stand-in for the maker's app-info helper (xhcore): this app's package name and version, from the
// PackageManager of the running application.
package com.xh.xhcore.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class XHAppUtil {

    /** The running application, found through ActivityThread. */
    private static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
