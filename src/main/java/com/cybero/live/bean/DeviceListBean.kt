/*
 * Wraps a mutable list of DeviceListItemBean entries under one result field.
 */
package com.cybero.live.bean

data class DeviceListBean(
        val result: MutableList<DeviceListItemBean>
)
