package com.A2B.Travel.util

import android.app.ProgressDialog
import android.content.Context

object ProgressDialogUtils {
    /** Shows the dialog at once; the caller dismisses it when its request ends. */
    fun showProgressDialog(context: Context?, title: String, message: String, cancelable: Boolean): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle(title)
        progressDialog.setMessage(message)
        progressDialog.setCancelable(cancelable)
        progressDialog.show()
        return progressDialog
    }
}
