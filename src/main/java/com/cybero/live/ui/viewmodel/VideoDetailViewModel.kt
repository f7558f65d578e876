/*
 * Fetches camera alarm messages and playback video lists for one camera. Each public method builds
 * a parameter map with camera_id and start/end times in epoch seconds, then posts it to a private
 * trigger LiveData. A switchMap over that trigger runs the matching RetrofitService call and emits
 * the outcome as a Result, replacing the source of any earlier request.
 */
package com.cybero.live.ui.viewmodel

import androidx.collection.arrayMapOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.blankj.utilcode.util.TimeUtils
import com.cybero.live.bean.HttpResponse
import com.cybero.live.bean.MessageListBean
import com.cybero.live.bean.VideoBean
import com.cybero.live.utils.RetrofitService

class VideoDetailViewModel: BaseViewModel() {

    //1 小时的毫秒数
    val mOneHourMillis = 3600 * 1000
    /**
     * Query parameters for the alarm-message request; posting a new map restarts the request
     * below.
     */
    private var cameraMsgLiveData = MutableLiveData<Map<String, String>>()

    val cameraMsgResultLiveData: LiveData<Result<HttpResponse<MessageListBean>>> =
        Transformations.switchMap(cameraMsgLiveData) { map ->
            liveData {
                val result = try {
                    // The loading flag is raised before the call and cleared in finally, so it
                    // drops whether the request succeeds or throws.
                    loadingLiveData.value = true
                    Result.success(
                        RetrofitService.instance.getCameraMsg(
                            map
                        )
                    )
                } catch (e: Exception) {
                    Result.failure<HttpResponse<MessageListBean>>(e)
                }finally {
                    loadingLiveData.value = false
                }
                emit(result)
            }
        }

    /**
     * Query parameters for the playback list; same trigger pattern as cameraMsgLiveData.
     */
    private var playbackRequest = MutableLiveData<Map<String,String>>()

    val playbackLiveData:LiveData<Result<HttpResponse<VideoBean>>> = Transformations.switchMap(playbackRequest) { map ->
        liveData {
            val result = try {
                Result.success(RetrofitService.instance.getHkCamearList(map))
            }catch (e:Exception){
                Result.failure<HttpResponse<VideoBean>>(e)
            }

            emit(result)
        }
    }

    /**
     * 获取摄像头报警信息列表
     */
    fun getCameraMsg(cameraId: String, start_time:Long = 0L, end_time: Long = 0L){
        // An explicit range is used only when both bounds are positive; millisecond inputs become
        // whole seconds, e.g. 5000999 becomes "5000".
        if(start_time > 0 && end_time > 0){
            val rangeTime = arrayMapOf(
                "camera_id" to cameraId,
                "start_time" to (start_time / 1000).toString(),
                "end_time" to (end_time / 1000).toString()
            )

            // postValue allows calls from any thread; the map reaches the trigger on the main
            // thread later.
            cameraMsgLiveData.postValue(
                rangeTime
            )
            return
        }
        val currentTime = System.currentTimeMillis()
        //手机日期零点的时间戳
        //返回的时间格式是"HH:mm:ss"

        val currentDate = TimeUtils.millis2String(currentTime,"HH:mm:ss")
        val split = currentDate.split(":")

        // Subtracting the time of day gives today's local midnight plus the current sub-second
        // milliseconds; e.g. at 14:30:15 it subtracts (14*3600+30*60+15)*1000 = 52215000 ms.
        val realityTime:Long = currentTime - (split[0].toInt() * 3600 + split[1].toInt() * 60 + split[2].toInt()) * 1000


        // The default window is the whole local day: from that midnight to 24 hours later.
        val rangeTime = arrayMapOf(
            "camera_id" to cameraId,
            "start_time" to (realityTime/1000).toString(),
            "end_time" to ((realityTime + mOneHourMillis * 24)/1000).toString()
        )

        cameraMsgLiveData.postValue(
            rangeTime
        )
    }

    /**
     * Requests playback recordings for cameraId with the same explicit-range rule as getCameraMsg,
     * but defaults to the last hour.
     */
    fun getPlayBackList(cameraId: String,start_time: Long=0L,end_time: Long=0L){
        if(start_time > 0 && end_time > 0){
            val rangeTime = arrayMapOf(
                "camera_id" to cameraId,
                "start_time" to (start_time / 1000).toString(),
                "end_time" to (end_time / 1000).toString()
            )
            playbackRequest.postValue(
                rangeTime
            )

            return
        }

        //当前一个小时的数据,时间戳格式
        val currentTime = System.currentTimeMillis()
        // Without an explicit range, the start is now minus 3600000 ms, so the window is the hour
        // ending now.
        val realityTime:Long = currentTime - mOneHourMillis

        val rangeTime = arrayMapOf(
            "camera_id" to cameraId,
            "start_time" to (realityTime/1000).toString(),
            "end_time" to (currentTime/1000).toString()
        )
        playbackRequest.postValue(
            rangeTime
        )

    }



}
