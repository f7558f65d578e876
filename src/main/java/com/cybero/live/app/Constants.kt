/*
 * Holds app-wide values in one singleton: the home-refresh event key, a shared mutable device
 * list, values for the provisioning exchange with the device, and local folders for ads and
 * downloaded APKs.
 */
package com.cybero.live.app

import com.cybero.live.bean.DeviceListItemBean

object Constants {
    //bugly数据上报
    const val APPID_BUGLY = "YOUR_BUGLY_APP_ID"

    const val EVENT_REFRESH_HOME = "event_refresh_home"

    //Adapter相关 ---------------------------------

    var DEVICE_INFOLIST: MutableList<DeviceListItemBean> = mutableListOf()

    //配网相关 ---------------------------------
    const val PREFIX_WIFI: String = "@@jzys@@"

    const val PREFIX_PWD: String = "88888888"

    /**
     * Port paired with IP for the provisioning exchange.
     */
    const val PORT: Int = 16666

    // 设备ip
    val IP: String = System.getProperty("cybero.device.ip") ?: "192.168.239.1"

    // 配网UDP返回字符串拆分符号 "\\0"
    const val SEPARATOR_UDP_PACKET: String = "\\0"

    //规定 0 代表成功
    const val CODE_SUC: Int = 0

    //本地路径相关  ---------------------------------

    val AD_PATH: String? = MyApp.mContext?.filesDir?.absolutePath + "/AD/"

    //升级APK相关 ---------------------------------

    val APK_PATH: String? = MyApp.mContext?.filesDir?.absolutePath + "/APK/"
}
