// Stand-in for the maker's com.xh.common library class com.xh.common.util.PermissionReqManager.
package com.xh.common.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.WeakHashMap

/**
 * Makes sure the app holds every runtime (dangerous) permission its manifest asks for.
 * [checkAllPermission] runs the block at once when all are held; otherwise it asks for the missing
 * ones with ActivityCompat.requestPermissions, and BaseActivity hands the answer to
 * [onRequestPermissionsResult]: all granted runs the block; any refused shows a toast and opens
 * the app's settings page, so the screen can ask again when the user comes back.
 */
object PermissionReqManager {
    const val REQUEST_CODE = 0x5E51
    const val DENIED_TIP = "请授予应用所需的全部权限"

    /** Runtime permissions, for when the system does not describe one. */
    private val KNOWN_DANGEROUS = setOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        "android.permission.READ_MEDIA_IMAGES",
        "android.permission.READ_MEDIA_VIDEO",
        "android.permission.READ_MEDIA_AUDIO",
    )

    private val pending = WeakHashMap<Activity, () -> Unit>()

    fun checkAllPermission(activity: Activity, onGranted: () -> Unit) {
        val missing = missingPermissions(activity)
        if (missing.isEmpty()) {
            onGranted()
            return
        }
        pending[activity] = onGranted
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    /**
     * The answer to a request made by [checkAllPermission] (other request codes are ignored).
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val onGranted = pending.remove(activity) ?: return
        val allGranted = permissions.isNotEmpty() &&
                grantResults.size == permissions.size &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (allGranted && missingPermissions(activity).isEmpty()) {
            onGranted()
            return
        }
        ToastUtils.showLong(DENIED_TIP)
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
        } catch (e: RuntimeException) {
            android.util.Log.w("PermissionReqManager", "cannot open app settings: ${e.message}")
        }
    }

    /**
     * The manifest's runtime permissions that are not granted yet.
     */
    fun missingPermissions(activity: Activity): List<String> {
        val requested = try {
            activity.packageManager
                .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return emptyList()
        return requested.filter {
            isRuntimePermission(activity, it) &&
                    ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    private fun isRuntimePermission(activity: Activity, permission: String): Boolean {
        // Scoped storage: these can no longer be granted on newer systems.
        if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= 30) {
            return false
        }
        if (permission == Manifest.permission.READ_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= 33) {
            return false
        }
        if (permission.startsWith("android.permission.READ_MEDIA_") && Build.VERSION.SDK_INT < 33) {
            return false
        }
        return try {
            val info = activity.packageManager.getPermissionInfo(permission, 0)
            @Suppress("DEPRECATION")
            (info.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
        } catch (e: PackageManager.NameNotFoundException) {
            permission in KNOWN_DANGEROUS
        }
    }
}
