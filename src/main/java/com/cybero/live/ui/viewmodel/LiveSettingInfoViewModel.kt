/*
 * Fetches camera info by id: getCameraInfo feeds the id to a private LiveData, and switchMap runs
 * a liveData coroutine that sets the loading flag, calls the service and emits a Result holding
 * either the response or the exception.
 */
package com.cybero.live.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.cybero.live.bean.CameraInfoBean
import com.cybero.live.bean.HttpResponse
import com.cybero.live.utils.RetrofitService

class LiveSettingInfoViewModel : BaseViewModel() {

    private var cameraInfoLiveData = MutableLiveData<String>()

    val cameraInfoResultLiveData = Transformations.switchMap(cameraInfoLiveData) {
        liveData {
            val result = try {
                loadingLiveData.value = true
                val cameraInfo = RetrofitService.getInstance().getCameraInfo(it)
                Result.success(cameraInfo)

            } catch (e: Exception) {
                Result.failure<HttpResponse<CameraInfoBean>>(e)
            } finally {
                // Placed in finally, so loading is cleared on success and failure alike.
                loadingLiveData.value = false
            }
            emit(result)
        }
    }

    fun getCameraInfo(cameraId: String){
        cameraInfoLiveData.postValue(cameraId)
    }
}
