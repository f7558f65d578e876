/*
 * Describes one device-list entry; favourite is the only var, so it can be changed after
 * construction.
 */
package com.cybero.live.bean

data class DeviceListItemBean(
        val camera_id: String,
        val camera_img: String,
        val camera_name: String,
        val camera_state: String,
        val live_url: String,
        var favourite: String,
        val csp: String,
        val csd: String,
        val cse: String
)
