// Stand-in for GSYVideoPlayer's GSYVideoManager: the shared mute flag and the fullscreen player.
package com.shuyu.gsyvideoplayer

import android.content.Context
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

object GSYVideoManager {
    var isNeedMute = false
    internal var fullscreenPlayer: GSYBaseVideoPlayer? = null

    fun instance(): GSYVideoManager = this

    // True, once, when a player was in fullscreen; that player leaves fullscreen.
    fun backFromWindowFull(context: Context?): Boolean {
        val player = fullscreenPlayer ?: return false
        fullscreenPlayer = null
        player.isIfCurrentIsFullscreen = false
        return true
    }
}
