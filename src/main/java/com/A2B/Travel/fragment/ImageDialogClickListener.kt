/*
 * Click listener that dismisses the dialog it was built with on any click.
 */
package com.A2B.Travel.fragment

import android.app.Dialog
import android.view.View

internal class ImageDialogClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
