/*
 * Loads camera messages for a time window. getCameraMsg posts a query map of camera_id, start and
 * end (in epoch seconds) to a trigger. switchMap then runs the request, toggles loadingLiveData
 * around it and emits a Result of the response or the caught exception.
 */
package com.cybero.live.ui.viewmodel

import androidx.collection.arrayMapOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.blankj.utilcode.util.TimeUtils
import com.cybero.live.bean.HttpResponse
import com.cybero.live.bean.MessageListBean
import com.cybero.live.utils.RetrofitService

class MessageListViewModel : BaseViewModel() {

    /** 获取消息列表 **/
    private var cameraMsgLiveData = MutableLiveData<Map<String, String>>()
    val cameraMsgResultLiveData = Transformations.switchMap<Map<String, String>, Result<HttpResponse<MessageListBean>>>(cameraMsgLiveData) {
        liveData {
            val result: Result<HttpResponse<MessageListBean>> = try {
                //开启loading
                loadingLiveData.value = true
                Result.success(RetrofitService.getInstance().getCameraMsg(it))
            } catch (e: Exception) {
                Result.failure(e)
            } finally {
                //关闭loading
                loadingLiveData.value = false
            }
            emit(result)
        }
    }

    fun getCameraMsg(
        mIsChoiceDevice: Boolean,
        cameraId: String,
        start_time: Long = 0L,
        end_time: Long = 0L
    ) {
        val camera_id = if (mIsChoiceDevice) cameraId else ""
        // Both bounds must be positive to be used, and millisecond bounds are truncated to
        // seconds. Otherwise the window is today.
        if (start_time > 0L && end_time > 0L) {
            cameraMsgLiveData.postValue(
                arrayMapOf(
                    "camera_id" to camera_id,
                    "start_time" to "${start_time / 1000}",
                    "end_time" to "${end_time / 1000}",
                )
            )
        } else {
            val current = System.currentTimeMillis()
            val timeString = TimeUtils.millis2String(current, "HH:mm:ss")
            val split = timeString.split(":")
            // Seconds since midnight, e.g. 14:30:15 gives 14*3600+30*60+15 = 52215.
            val currentOfTime = split[0].toInt() * 3600 + split[1].toInt() * 60 + split[2].toInt()
            // Leaves midnight plus the current second's milliseconds, which the division by 1000
            // below truncates away.
            val today = current - currentOfTime * 1000
            // 86400000 ms is 24 hours, so the window ends at the next midnight.
            val tomorrow = 86400000 + today
            cameraMsgLiveData.postValue(
                arrayMapOf(
                    "camera_id" to camera_id,
                    "start_time" to "${today / 1000}",
                    "end_time" to "${tomorrow / 1000}"
                )
            )
        }
    }
}
