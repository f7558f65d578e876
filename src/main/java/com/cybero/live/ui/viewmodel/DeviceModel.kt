/*
 * Runs camera-related network requests and exposes each outcome as observable data for the UI.
 * Each public result LiveData is a switchMap over a private trigger; a call such as getData or
 * getGzAdd writes the trigger, and switchMap swaps in a new liveData block that calls
 * RetrofitService once and emits a Result. The two list queries also set the shared
 * loadingLiveData before and after their request. A result block only runs while its result
 * LiveData has an active observer.
 */
package com.cybero.live.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.cybero.live.bean.DeviceListBean
import com.cybero.live.bean.HttpResponse
import com.cybero.live.utils.RetrofitService
import kotlin.Result

class DeviceModel : BaseViewModel() {

    /**
     * The string held here is never read; only the act of assigning it matters, because each new
     * value makes switchMap start a fresh list request.
     */
    private val deviceLiveData = MutableLiveData<String>()

    // 摄像头列表实时数据
    val deviceResultLiveData = Transformations.switchMap(deviceLiveData) {

        liveData<Result<HttpResponse<DeviceListBean>>> {
            // Any Exception from the call becomes Result.failure, so observers get exactly one
            // emission per request, whether it succeeds or fails.
            val result = try {
                loadingLiveData.postValue(true)
                val response = RetrofitService.getInstance().getCamearList()
                Result.success(response)
            } catch (e: Exception) {
                Result.failure(e)
            }
            // Both the success and failure branches reach this line, so loading is cleared either
            // way.
            loadingLiveData.value = false
            emit(result)
        }

    }

    private val gzDeviceLiveData = MutableLiveData<String>()

    // 摄像头关注列表实时数据
    val gzResultDeviceLiveData = Transformations.switchMap(gzDeviceLiveData) {

        liveData<Result<HttpResponse<DeviceListBean>>> {
            val result = try {
                loadingLiveData.postValue(true)
                val response = RetrofitService.getInstance().getGzCamearList()
                Result.success(response)
            } catch (e: Exception) {
                Result.failure(e)
            }
            loadingLiveData.value = false
            emit(result)
        }

    }


    /**
     * Holds the camera id that getGzAdd posts; switchMap hands it to getAddFavourite as it.
     */
    private val gzAddLiveData = MutableLiveData<String>()

    // 摄像头添加关注实时数据
    val gzAddResultLiveData = Transformations.switchMap(gzAddLiveData) {

        liveData<Result<HttpResponse<Void>>> {
            val result = try {
                val response = RetrofitService.getInstance().getAddFavourite(it)
                Result.success(response)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }

    }


    private val gzDelLiveData = MutableLiveData<String>()

    // 摄像头删除关注实时数据
    val gzDelResultLiveData = Transformations.switchMap(gzDelLiveData) {

        liveData<Result<HttpResponse<Void>>> {
            val result = try {
                val response = RetrofitService.getInstance().getDelFavourite(it)
                Result.success(response)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }

    }


    // 摄像头添加绑定实时数据
    private val bindLiveData = MutableLiveData<String>()

    // 摄像头绑定实时数据
    val bindResultLiveData = Transformations.switchMap(bindLiveData) {

        liveData<Result<HttpResponse<Void>>> {
            val result = try {
                val response = RetrofitService.getInstance().bindCamera(it)
                Result.success(response)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }

    }


    /**
     * 摄像头查询
     */
    fun getData() {
        // This uses setValue, so it must be called on the main thread; assigning the same string
        // again still triggers a new request.
        deviceLiveData.value = "摄像头列表"
    }


    /**
     * 摄像头关注查询
     */
    fun getGzData() {
        gzDeviceLiveData.value = "关注的摄像头列表"
    }


    /**
     * 摄像头关注添加
     */
    fun getGzAdd(camera_id: String) {
        // postValue may be called from any thread, but if two ids are posted before the main
        // thread runs, only the last one is requested.
        gzAddLiveData.postValue(camera_id)
    }

    /**
     * 摄像头关注删除
     */
    fun getGzDel(camera_id: String) {
        gzDelLiveData.postValue(camera_id)
    }


    /**
     * 摄像头绑定
     */
    fun getBindCamear(camera_id: String) {
        bindLiveData.postValue(camera_id)
    }

}
