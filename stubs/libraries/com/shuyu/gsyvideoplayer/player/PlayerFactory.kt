// Stand-in for GSYVideoPlayer's PlayerFactory and IjkPlayerManager: the global kernel class
// that a player takes at setUp.
package com.shuyu.gsyvideoplayer.player

class IjkPlayerManager

object PlayerFactory {
    private var manager: Class<*> = IjkPlayerManager::class.java

    fun setPlayManager(playManager: Class<*>) {
        manager = playManager
    }

    fun getPlayManager(): Class<*> = manager
}
