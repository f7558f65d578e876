// Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity to landscape or portrait
// on request. It registers no sensor listener, so setEnable and releaseListener have no effect.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

class OrientationUtils(private val activity: Activity, player: GSYBaseVideoPlayer?) {
    private var land = 0

    fun setEnable(enable: Boolean) {}

    fun setIsLand(isLand: Int) {
        land = isLand
    }

    fun resolveByClick() {
        land = if (land == 0) 1 else 0
        activity.requestedOrientation =
            if (land == 1) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun backToProtVideo() {
        land = 0
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun releaseListener() {}
}
