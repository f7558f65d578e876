/*
 * Wraps a mutable list of MessageListItemBean entries under the msg field.
 */
package com.cybero.live.bean

data class MessageListBean(
        val msg: MutableList<MessageListItemBean>
)
