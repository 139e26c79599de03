/*
 * Click listener that closes its dialog, whichever view was clicked.
 */
package com.A2B.Travel.fragment

import android.app.Dialog
import android.view.View

internal class AlarmDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
