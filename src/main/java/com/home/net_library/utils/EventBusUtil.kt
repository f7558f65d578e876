/*
 * Wraps the default EventBus. register and unregister check the current state first, so repeat
 * calls do nothing, and posts send all string arguments as one array event.
 */
package com.home.net_library.utils

import org.greenrobot.eventbus.EventBus

object EventBusUtil {

    fun register(subscriber: Any) {
        val defaultBus = EventBus.getDefault()
        if (!defaultBus.isRegistered(subscriber)) {
            defaultBus.register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        val defaultBus = EventBus.getDefault()
        if (defaultBus.isRegistered(subscriber)) {
            defaultBus.unregister(subscriber)
        }
    }

    /**
     * Subscribers declared with vararg String? receive this array.
     */
    fun post(vararg event: String?) {
        EventBus.getDefault().post(event)
    }

    fun postSticky(vararg event: String?) {
        EventBus.getDefault().postSticky(event)
    }

    fun removeAllStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents()
    }
}
