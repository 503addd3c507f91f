// Stand-in for the maker's com.xh.common library class com.xh.common.util.PermissionReqManager: asks for
// the manifest's runtime permissions, then runs the block; a refusal toasts and opens the app's settings.
package com.xh.common.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.WeakHashMap

object PermissionReqManager {
    private val pending = WeakHashMap<Activity, () -> Unit>()

    fun checkAllPermission(activity: Activity, onGranted: () -> Unit) {
        val missing = missingPermissions(activity)
        if (missing.isEmpty()) {
            onGranted()
        } else {
            pending[activity] = onGranted
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 0x5E51)
        }
    }

    /** BaseActivity hands over the answer to a request made by checkAllPermission. */
    fun onRequestPermissionsResult(activity: Activity, grantResults: IntArray) {
        val onGranted = pending.remove(activity) ?: return
        if (grantResults.isNotEmpty() && missingPermissions(activity).isEmpty()) {
            onGranted()
            return
        }
        ToastUtils.showLong("请授予应用所需的全部权限")
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)))
    }

    /** The manifest's runtime permissions (those this system still grants) not granted yet. */
    private fun missingPermissions(activity: Activity): List<String> {
        val runtime = listOfNotNull(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE.takeIf { Build.VERSION.SDK_INT < 33 },
            Manifest.permission.WRITE_EXTERNAL_STORAGE.takeIf { Build.VERSION.SDK_INT < 30 })
        val requested = activity.packageManager
            .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions ?: return emptyList()
        return requested.filter {
            it in runtime && ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
    }
}
