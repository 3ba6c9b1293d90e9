/*
 * Every instance opens the same private file by name, so a value written through one instance is
 * read through any other.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.content.Context
import com.solvodex.sz.nfcpaperanys.App

/**
 * The app's key/value data (session, user, consent), in one SharedPreferences file.
 */
class PreferencesHelper private constructor(context: Context) {
    private val sp = context.getSharedPreferences("nfcpaperanys_data", Context.MODE_PRIVATE)

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    /**
     * A stored null falls back to defValue, so the result is never null.
     */
    fun getString(key: String, defValue: String): String = sp.getString(key, defValue) ?: defValue

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean) = sp.getBoolean(key, defValue)

    companion object {
        // The context caches the file, so a helper per call costs nothing.
        @JvmStatic
        fun getInstance() = PreferencesHelper(App.instance)
    }
}
