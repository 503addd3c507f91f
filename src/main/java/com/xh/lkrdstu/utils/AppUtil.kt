/*
 * Looks up installed packages through PackageManager to tell whether an app is present and whether
 * its version code reaches a minimum. Both checks share getPackageInfo, which returns null for a
 * null context, an empty name or an unknown package.
 */
package com.xh.lkrdstu.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.xh.common.log.HLog

/**
 * 应用安装与版本检查
 */
object AppUtil {
    private const val TAG = "AppUtil"

    /**
     * 指定包名的应用是否已安装
     */
    fun isAppInstalled(context: Context?, packageName: String): Boolean {
        return getPackageInfo(context, packageName) != null
    }

    /**
     * 指定包名的应用已安装且版本号不低于 minVersionCode
     */
    fun checkAppWithVersion(context: Context?, packageName: String, minVersionCode: Int): Boolean {
        val packageInfo = getPackageInfo(context, packageName) ?: return false
        // From API 28 the long version code is read; older releases only offer the deprecated int
        // versionCode, widened here so both compare the same way.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
        HLog.d(TAG, "checkAppWithVersion: $packageName versionCode=$versionCode min=$minVersionCode")
        return versionCode >= minVersionCode
    }

    private fun getPackageInfo(context: Context?, packageName: String): PackageInfo? {
        if (context == null || packageName.isEmpty()) {
            return null
        }
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
