// Stand-in for GSYVideoPlayer's GSYVideoShotSaveListener: whether saveFrame wrote the file.
package com.shuyu.gsyvideoplayer.listener

import java.io.File

fun interface GSYVideoShotSaveListener {
    fun result(success: Boolean, file: File)
}
