/*
 * Saves and reads string values by key in one private preferences file named apklogin; loading a
 * key that was never saved returns null.
 */
package com.lorlelin.apklogin.utils

import android.content.Context

private const val PREFERENCES_NAME = "apklogin"

fun saveDataToSharedPreferences(context: Context, key: String, value: String) {
    // apply updates the in-memory values at once and writes to disk in the background.
    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
}

fun loadDataFromSharedPreferences(context: Context, key: String): String? =
    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null)
