/*
 * A permission flow runs in stages. requestPermission either answers true at once or starts the
 * system prompt; once the activity receives the result it calls checkPermissionResult, which
 * routes to exactly one listener method. The two dialogs are follow-ups: the reason dialog asks
 * again on OK, and the settings dialog opens this app's details screen through
 * startActivityForResult under the given request code, so the return is seen in onActivityResult.
 */
package com.A2B.Travel.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

/**
 * Runtime permissions: requests go through the activity, whose result handler hands them on to
 * the fragment in its container.
 */
object PermissionUtils {

    interface OnPermissionRequestedResult {
        fun permissionGranted()
        fun permissionDenied()
        fun permissionSetNeverAskAgain()
    }

    /** True when already granted; else asks for it and answers false. */
    fun requestPermission(activity: Activity, requestCode: Int, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true
        // The answer arrives later in the activity's onRequestPermissionsResult, tagged with
        // requestCode, so the false returned here means pending, not refused.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return false
    }

    /** Granted, denied (the reason may still be shown) or denied for good (only Settings helps). */
    fun checkPermissionResult(activity: Activity, permission: String, listener: OnPermissionRequestedResult) {
        when {
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED -> listener.permissionGranted()
            // After a refusal the rationale flag is true only if the user may still be asked; with
            // "don't ask again" it is false, which leaves the else branch. The grant check has to
            // stay first.
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> listener.permissionDenied()
            else -> listener.permissionSetNeverAskAgain()
        }
    }

    fun showPermissionRequiredReasonDialog(activity: Activity, title: String, permissions: Array<String>, message: String, requestCode: Int) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> ActivityCompat.requestPermissions(activity, permissions, requestCode) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun showPermissionEnableFromSettingDialog(activity: Activity, title: String, message: String, requestCode: Int) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                activity.startActivityForResult(intent, requestCode)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
