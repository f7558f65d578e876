/*
 * One message-list entry with brief, camera id, date and two URLs.
 */
package com.cybero.live.bean

data class MessageListItemBean(
    val brief: String,
    val camera_id: Int,
    val date: String,
    val img_url: String,
    val url: String
)
