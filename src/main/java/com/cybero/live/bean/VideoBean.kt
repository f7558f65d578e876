/*
 * Wraps one nullable, mutable result string.
 */
package com.cybero.live.bean

data class VideoBean(
    var result: String?
)
