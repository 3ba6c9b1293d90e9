/*
 * Application subclass that publishes the application context through a companion holder,
 * registers the activity stack manager for lifecycle callbacks, and on API levels below 24 applies
 * the saved "language" value once at startup.
 */
package com.solvodex.sz.nfcpaperanys

import android.app.Application
import android.content.Context
import android.os.Build
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateSizeType
import com.solvodex.sz.nfcpaperanys.utils.ActivityManager
import com.solvodex.sz.nfcpaperanys.utils.language.LanguageUtil
import com.solvodex.sz.nfcpaperanys.utils.language.SpUtil
import kotlin.properties.Delegates

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before the language change below, which reads it.
        instance = applicationContext
        //注册监听每个activity的生命周期,便于堆栈式管理
        registerActivityLifecycleCallbacks(ActivityManager.getInstance())
        val language = SpUtil.getInstance(this).getString("language")
        // Below Android N the saved language is applied here once at startup
        if (Build.VERSION.SDK_INT < 24) {
            LanguageUtil.changeAppLanguage(instance, language)
        }
    }

    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it.
         */
        var instance: Context by Delegates.notNull()
        var device_name: String = ""
        var BLE_TYPE: TemplateSizeType = TemplateSizeType.OTHER
    }
}
