package com.midarix.ysfy

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // The application context lives as long as the process, so this static field holds no
        // activity.
        context = applicationContext
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var context: Context

        /** The launch URI (deep link) that the page asks for through moblieScheme. */
        var webData: String? = null

        @JvmStatic
        fun getContext(): Context = context
    }
}
