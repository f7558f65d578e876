/*
 * Carries one camera's identifiers, network details, model and image as immutable data-class
 * fields; camera_id is the only Int, the rest are strings.
 */
package com.cybero.live.bean

data class CameraInfoBean(
        val camera_id: Int,
        val camera_sn: String,
        val csp: String,
        val csd: String,
        val cse: String,
        val image: String,
        val ip: String,
        val model: String,
        val os_version: String,
        val wifi_rssi: String,
        val wifi_ssid: String

)
