package com.midarix.ysfy

import android.content.Context

/** The app's stored settings, in one SharedPreferences file. */
object PreferencesUtils {
    private const val NAME = "ysfy"

    private fun sp(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String): Boolean = sp(context).getBoolean(key, false)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        sp(context).edit().putBoolean(key, value).apply()
    }

    fun getString(context: Context, key: String): String = sp(context).getString(key, "") ?: ""

    fun putString(context: Context, key: String, value: String) {
        sp(context).edit().putString(key, value).apply()
    }
}
