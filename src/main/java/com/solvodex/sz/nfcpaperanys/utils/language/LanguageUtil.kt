/*
 * Both entry points turn the saved value into a Locale through toLocale and do nothing when it is
 * null or empty. attachBaseContext returns a new Context for the caller to use, while
 * changeAppLanguage changes the given resources in place.
 */
package com.solvodex.sz.nfcpaperanys.utils.language

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies a saved language ("zh_cn"/"cn"/"zh" for Chinese, else a language code such as "en"); an
 * empty one keeps the system's.
 */
object LanguageUtil {

    @JvmStatic
    fun attachBaseContext(context: Context, language: String?): Context {
        val locale = toLocale(language) ?: return context
        // Sets the process-wide default, which also changes later formatting such as dates.
        Locale.setDefault(locale)
        // A copy, so the passed context's own configuration stays as it was.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        // Only the returned context carries the new locale.
        return context.createConfigurationContext(config)
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun changeAppLanguage(context: Context, language: String?) {
        val locale = toLocale(language) ?: return
        Locale.setDefault(locale)
        val resources = context.resources
        // Not copied: the live configuration is edited and then pushed back through
        // updateConfiguration.
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Any other value becomes a bare language code with no region, for example "en".
     */
    private fun toLocale(language: String?): Locale? = when (language) {
        null, "" -> null
        "zh_cn", "cn", "zh" -> Locale.SIMPLIFIED_CHINESE
        else -> Locale(language)
    }
}
