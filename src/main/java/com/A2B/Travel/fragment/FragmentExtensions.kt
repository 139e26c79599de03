package com.A2B.Travel.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * Fragment.requireView() as the fragments call it; support library 28 has no such member.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
