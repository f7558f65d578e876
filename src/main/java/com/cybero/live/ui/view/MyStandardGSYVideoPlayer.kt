/*
 * Video player that limits gestures: the fullscreen drag may seek only when the type set by
 * setVideoType or setLiveing is nonzero, a double tap does nothing, and the controls come from a
 * custom layout.
 */
package com.cybero.live.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.cybero.live.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

class MyStandardGSYVideoPlayer : StandardGSYVideoPlayer {
    /**
     * Starts at 0, so swipe-seeking stays off until setVideoType or setLiveing(false) sets a
     * nonzero type.
     */
    private var mType = 0
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : this(context, null)

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        // Narrows the base class's decision for this move: seeking only when the type is nonzero.
        mChangePosition = mChangePosition && mType != 0 //类型不为0时才支持滑动改变进度
    }

    override fun touchDoubleUp(e: MotionEvent?) {
        //不需要双击暂停和播放
    }

    override fun getLayoutId(): Int {
        return R.layout.live_video_layout
    }

    override fun startWindowFullscreen(
        context: Context?,
        actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer? {
        return super.startWindowFullscreen(context, actionBar, statusBar)
    }

    /**
     * 设置播放类型，决定是否支持滑动改变进度
     */
    fun setVideoType(type: Int){
        mType = type
        // postInvalidate schedules a redraw and may be called off the UI thread.
        postInvalidate()
    }

    /**
     * 直播为类型0，不支持滑动改变进度；回看为类型1
     */
    fun setLiveing(live: Boolean) {
        setVideoType(if (live) 0 else 1)
    }
}
