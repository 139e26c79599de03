/*
 * Callback that reports a click at a given list position.
 */
package com.A2B.Travel.interfaces

interface infc_menu {
    fun onViewClick(position: Int)

}
