// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: the player that app players extend.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

open class StandardGSYVideoPlayer(context: Context, attrs: AttributeSet?) : GSYBaseVideoPlayer(context, attrs)
