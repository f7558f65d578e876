// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: a FrameLayout showing getLayoutId's layout,
// a title, a back and a fullscreen button. It decodes nothing; it keeps the url, kernel class
// and play state. A swipe calls touchSurfaceMoveFullLogic, a double tap touchDoubleUp.
package com.shuyu.gsyvideoplayer.video.base

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotSaveListener
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs

open class GSYBaseVideoPlayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    enum class State { NORMAL, PLAYING, PAUSED, RELEASED }

    val titleTextView = TextView(context)
    val backButton = ImageView(context)
    val fullscreenButton = ImageView(context)
    var url = ""
        private set
    var playManager: Class<*>? = null
        private set
    var currentState = State.NORMAL
        private set
    var isIfCurrentIsFullscreen = false
        internal set
    protected var mChangePosition = false

    // Fullscreen keeps using this player.
    val currentPlayer: GSYBaseVideoPlayer
        get() = this

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var moved = false
    private var lastTap = -1L

    init {
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this)
        addView(titleTextView, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        addView(backButton, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.START))
        addView(fullscreenButton, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        backButton.setImageResource(android.R.drawable.ic_menu_revert)
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop)
    }

    open fun getLayoutId(): Int = 0

    fun setUp(url: String, cacheWithPlay: Boolean, title: String): Boolean {
        this.url = url
        titleTextView.text = title
        playManager = PlayerFactory.getPlayManager()
        currentState = State.NORMAL
        return true
    }

    fun startPlayLogic() {
        currentState = State.PLAYING
    }

    fun onVideoPause() {
        if (currentState == State.PLAYING) currentState = State.PAUSED
    }

    /**
     * The seek flag is ignored in this stub, unlike GSYVideoPlayer, where true seeks back to the
     * position saved when the video was paused.
     */
    fun onVideoResume(seek: Boolean) {
        if (currentState == State.PAUSED) currentState = State.PLAYING
    }

    fun release() {
        currentState = State.RELEASED
    }

    /**
     * This stub marks this same view as fullscreen, registers it with GSYVideoManager and returns
     * it, unlike GSYVideoPlayer, which builds a new player instance, adds it over the window
     * content and returns that one.
     */
    open fun startWindowFullscreen(context: Context?, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer? {
        isIfCurrentIsFullscreen = true
        GSYVideoManager.fullscreenPlayer = this
        return this
    }

    // Writes a small black PNG for the frame.
    fun saveFrame(file: File, listener: GSYVideoShotSaveListener) {
        val bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888)
        val saved = try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: IOException) {
            false
        }
        listener.result(saved, file)
    }

    protected open fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        mChangePosition = absDeltaX >= absDeltaY
    }

    protected open fun touchDoubleUp(e: MotionEvent?) {
        if (currentState == State.PLAYING) onVideoPause() else onVideoResume(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = abs(event.x - downX)
        val dy = abs(event.y - downY)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                moved = false
            }
            MotionEvent.ACTION_MOVE -> if (!moved && (dx > touchSlop || dy > touchSlop)) {
                moved = true
                touchSurfaceMoveFullLogic(dx, dy)
            }
            MotionEvent.ACTION_UP -> if (!moved) {
                val double = lastTap >= 0 && event.eventTime - lastTap <= ViewConfiguration.getDoubleTapTimeout()
                lastTap = if (double) -1L else event.eventTime
                if (double) touchDoubleUp(event)
            }
        }
        return true
    }
}
