package com.A2B.Travel.util

import android.content.Context
import android.net.ConnectivityManager

object ConnnectionUtil {
    /** True when the device has a connected network. */
    fun isDataConnectionAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
