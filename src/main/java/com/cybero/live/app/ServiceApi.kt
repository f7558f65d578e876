/*
 * Declares the app's Retrofit HTTP calls against the paths in URLConstans. Each suspend method
 * sends its arguments as form fields or, for the two map-taking methods, as whatever key-value
 * pairs the caller builds. Each returns the parsed body wrapped in HttpResponse, and calls that
 * carry no payload use HttpResponse<Void>. getSetCamear has empty-string defaults, so an omitted
 * name or action is still sent as an empty field. bindCamera takes a parameter named camera_id but
 * sends it as camera_sn. downloadFileUrl is not suspend and takes a full URL that overrides the
 * base. With @Streaming its body is read as a stream, so the caller must execute the Call and
 * close the body.
 */
package com.cybero.live.app

import com.cybero.live.bean.AndroidAdBean
import com.cybero.live.bean.CameraInfoBean
import com.cybero.live.bean.CheckVersionBean
import com.cybero.live.bean.DeviceListBean
import com.cybero.live.bean.HttpResponse
import com.cybero.live.bean.LoginBean
import com.cybero.live.bean.MessageListBean
import com.cybero.live.bean.VideoBean

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit generates the implementation. Every method except downloadFileUrl must be called from a
 * coroutine, and downloadFileUrl's Call is run with execute or enqueue.
 */
interface ServiceApi {

    /**
     * 注册验证码
     */
    @FormUrlEncoded
    @POST(URLConstans.SMS)
    suspend fun getSms(@Field("mobile") mobile: String): HttpResponse<Any>

    /**
     * 账号登录
     */
    @FormUrlEncoded
    @POST(URLConstans.LOGIN)
    suspend fun getLogin(
        @Field("mobile") mobile: String,
        @Field("sms_code") sms_code: String
    ): HttpResponse<LoginBean>

    /**
     * 设备列表
     */
    @POST(URLConstans.GET_CAMERA_LIST)
    suspend fun getCamearList(
    ): HttpResponse<DeviceListBean>

    /**
     * 关注列表
     */
    @POST(URLConstans.GET_FAVOURITE)
    suspend fun getGzCamearList(
    ): HttpResponse<DeviceListBean>

    /**
     * 关注设备
     */
    @FormUrlEncoded
    @POST(URLConstans.ADD_FAVOURITE)
    suspend fun getAddFavourite(
        @Field("camera_id") camera_id: String
    ): HttpResponse<Void>

    /**
     * 取消关注设备
     */
    @FormUrlEncoded
    @POST(URLConstans.DEL_FAVOURITE)
    suspend fun getDelFavourite(
        @Field("camera_id") camera_id: String
    ): HttpResponse<Void>

    /**
     * 修改设备信息
     */
    @FormUrlEncoded
    @POST(URLConstans.SET_CAMERA)
    suspend fun getSetCamear(
        @Field("camera_id") camera_id: String,
        @Field("camera_name") camera_name: String = "",
        @Field("action") action: String = ""
    ): HttpResponse<Void>

    /**
     * 短视频
     */
    @FormUrlEncoded
    @POST(URLConstans.GET_PLAYBACK_URL)
    suspend fun getHkCamearList(
        @FieldMap map: Map<String, String>
    ): HttpResponse<VideoBean>

    /**
     * 广告
     */
    @GET(URLConstans.ANDROID_AD)
    suspend fun android_ad(): HttpResponse<AndroidAdBean>

    /**
     * 版本升级
     */
    @GET(URLConstans.ANDROID_VERSION)
    suspend fun checkVersion(@Query("version") version:String): HttpResponse<CheckVersionBean>

    /**
     * 设备信息
     */
    @FormUrlEncoded
    @POST(URLConstans.GET_CAMERA_INFO)
    suspend fun getCameraInfo(
        @Field("camera_id") camera_id: String
    ): HttpResponse<CameraInfoBean>

    /**
     * 设备绑定
     */
    @FormUrlEncoded
    @POST(URLConstans.BIND_CAMERA)
    suspend fun bindCamera(
        @Field("camera_sn") camera_id: String
    ): HttpResponse<Void>

    /**
     * 设备解绑
     */
    @FormUrlEncoded
    @POST(URLConstans.UNBIND_CAMERA)
    suspend fun unBindCamera(
        @Field("camera_id") camera_id: String
    ): HttpResponse<Void>

    /**
     * 设备消息列表
     */
    @FormUrlEncoded
    @POST(URLConstans.GET_CAMERA_MSG)
    suspend fun getCameraMsg(
        @FieldMap map: Map<String, String>
    ): HttpResponse<MessageListBean>


    /**
     * 文件下载
     *
     * @param fileUrl
     * @return Call
     */
    @Streaming
    @GET
    fun downloadFileUrl(@Url fileUrl: String): Call<ResponseBody>

}
