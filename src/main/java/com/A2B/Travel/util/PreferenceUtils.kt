/*
 * Each accessor reopens the same private preferences file by name, and each setter writes a single
 * key with apply. The new value is readable at once while the disk write happens in the
 * background, and a missing key returns the caller's default.
 */
package com.A2B.Travel.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one SharedPreferences file; every value MyAppPreferenceUtils keeps lives here.
 */
object PreferenceUtils {
    private const val PREFERENCE_NAME = "A2BTravelPreference"

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * The platform's getString may return null, so the default is substituted a second time.
     */
    fun getString(context: Context, key: String, default: String): String =
        preferences(context).getString(key, default) ?: default

    fun setString(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean =
        preferences(context).getBoolean(key, default)

    fun setBoolean(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    fun getInt(context: Context, key: String, default: Int): Int = preferences(context).getInt(key, default)

    fun setInt(context: Context, key: String, value: Int) {
        preferences(context).edit().putInt(key, value).apply()
    }

    /**
     * Removes every key stored in this file in one edit.
     */
    fun setClear(context: Context) {
        preferences(context).edit().clear().apply()
    }
}
