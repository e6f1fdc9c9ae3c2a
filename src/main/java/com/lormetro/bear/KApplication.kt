/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context, such
 * as singletons, can reach it through getApplication().
 */
package com.lormetro.bear

import android.app.Application

/**
 * 应用入口，保存运行中的实例
 */
open class KApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        sApplication = this
    }

    companion object {
        private lateinit var sApplication: KApplication

        /** 运行中的 Application，onCreate 之前调用会抛出异常 */
        @JvmStatic
        fun getApplication(): KApplication = sApplication
    }
}
