package com.cybero.live.bean

import android.net.wifi.ScanResult

import java.util.Objects

data class WifiBean(
    var checked: Boolean,
    var scanResult: ScanResult
){
    /**
     * Equality and the hash code use only the scan result's SSID; the checked flag is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is WifiBean) {
            return false
        }
        return Objects.equals(this.scanResult.SSID, other.scanResult.SSID)
    }

    override fun hashCode(): Int = Objects.hashCode(scanResult.SSID)
}
