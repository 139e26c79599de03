package com.A2B.Travel.util

import android.os.PowerManager

/**
 * The Kotlin compiler reads android-all's PowerManager.WakeLock without its members (the class
 * file's InnerClasses table also names PowerManagerProto.WakeLock), so acquire(timeout) is reached
 * through this extension, which calls the framework method itself.
 */
fun PowerManager.WakeLock.acquire(timeout: Long) {
    PowerManager.WakeLock::class.java.getMethod("acquire", Long::class.javaPrimitiveType).invoke(this, timeout)
}
