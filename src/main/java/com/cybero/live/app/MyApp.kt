package com.cybero.live.app

import android.app.Application
import android.content.Context

import com.blankj.utilcode.util.Utils

class MyApp : Application() {
    companion object {
        /**
         * Set in onCreate; Constants builds AD_PATH and APK_PATH from it on first use.
         */
        var mContext: Context? = null

        /**
         * Sent as the "token" header of every request; empty until login or launch sets it.
         */
        var mToken: String = ""
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        Utils.init(this)
    }
}
