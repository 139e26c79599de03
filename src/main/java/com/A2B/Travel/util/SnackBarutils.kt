/*
 * All three public methods share show and differ only in the fixed background colour parsed from a
 * hex string.
 */
package com.A2B.Travel.util

import android.content.Context
import android.graphics.Color
import android.support.design.widget.Snackbar
import android.view.View

/**
 * Messages shown at the bottom of the screen holding the given view, coloured by kind.
 */
object SnackBarutils {
    fun error(context: Context, view: View, message: String) = show(view, message, Color.parseColor("#CE2009"))

    fun warning(context: Context, view: View, message: String) = show(view, message, Color.parseColor("#F57C00"))

    fun success(context: Context, view: View, message: String) = show(view, message, Color.parseColor("#388E3C"))

    private fun show(view: View, message: String, color: Int) {
        // The snackbar attaches to a suitable parent found from the given view and stays for the
        // long duration; its colour is set before show.
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(color)
        snackbar.show()
    }
}
