// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder: the stand-in player has none of the
// gestures and animations these options tune, so they are accepted and left unapplied.
package com.shuyu.gsyvideoplayer.builder

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

class GSYVideoOptionBuilder {
    fun setIsTouchWiget(isTouchWiget: Boolean): GSYVideoOptionBuilder = this

    fun setShowFullAnimation(showFullAnimation: Boolean): GSYVideoOptionBuilder = this

    fun setRotateViewAuto(rotateViewAuto: Boolean): GSYVideoOptionBuilder = this

    fun setNeedLockFull(needLockFull: Boolean): GSYVideoOptionBuilder = this

    fun build(player: GSYBaseVideoPlayer) {}
}
