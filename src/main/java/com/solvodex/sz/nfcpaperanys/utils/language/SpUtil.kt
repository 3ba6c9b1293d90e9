/*
 * Stores strings in the app-private preferences file language_setting; getString gives null for an
 * absent key, and every getInstance call wraps that same file anew.
 */
package com.solvodex.sz.nfcpaperanys.utils.language

import android.content.Context

/**
 * The language setting's SharedPreferences.
 */
class SpUtil private constructor(context: Context) {
    private val sp = context.getSharedPreferences("language_setting", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = SpUtil(context)
    }
}
