package com.A2B.Travel.util

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

object FragmentUtils {
    /**
     * Adds the fragment on top of the container and onto the back stack, so back pops it and the
     * host's back-stack listener sets its toolbar. Network callbacks call it too, hence the
     * state-loss-tolerant commit.
     */
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) {
        activity.supportFragmentManager.beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }
}
