/*
 * Collects the server endpoint names used in ServiceApi's annotations, which require compile-time
 * constants, plus full web addresses for the legal agreement pages.
 */
package com.cybero.live.app

/**
 * The endpoint names are relative, while the agreement constants at the end are complete addresses
 * opened directly.
 */
object URLConstans {

    /**
     * Ends with a slash so that, used as a base URL, relative names such as login.php resolve
     * under api/ instead of replacing that segment.
     */
    const val BASE = "https://open.vendor.example/api/"
    //注册验证码
    const val SMS = "sms.php"
    //账号登录
    const val LOGIN = "login.php"
    //设备列表
    const val GET_CAMERA_LIST = "get_camera_list.php"
    //关注列表
    const val GET_FAVOURITE = "get_favourite.php"
    //关注设备
    const val ADD_FAVOURITE = "add_favourite.php"
    //取消关注设备
    const val DEL_FAVOURITE = "del_favourite.php"
    //修改设备信息
    const val SET_CAMERA = "set_camera.php"
    //短视频
    const val GET_PLAYBACK_URL = "get_playback_url.php"
    //广告
    const val ANDROID_AD = "android_ad.php"
    //版本升级
    const val ANDROID_VERSION = "android_version.php"
    //关于
    const val GET_CAMERA_INFO = "get_camera_info.php"
    //绑定设备
    const val BIND_CAMERA = "bind_camera.php"
    //解绑设备
    const val UNBIND_CAMERA = "unbind_camera.php"
    //设备消息列表
    const val GET_CAMERA_MSG = "get_camera_msg.php"

    // 用户隐私协议
    const val URL_USERPRIVACYAGREEMENT = "https://www.vendor.example/UserPrivacyAgreement.html"
    // 免责申明
    const val URL_HOLDHARMLESSAGREEMENTS = "https://www.vendor.example/HoldHarmlessAgreements.html"
    // 用户服务协议
    const val URL_USERSERVICEAGREEMENT = "https://www.vendor.example/UserServiceAgreement.html"
    // 软件授权协议
    const val URL_SOFTWARELICENSEAGREEMENT = "https://www.vendor.example/SoftwareLicenseAgreement.html"
}
