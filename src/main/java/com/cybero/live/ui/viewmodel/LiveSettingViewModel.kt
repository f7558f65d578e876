/*
 * Drives two camera requests, a settings update and an unbind, through the same pattern: a setter
 * stores the input in a private LiveData, and switchMap turns each new value into a liveData
 * coroutine that wraps the service reply or its exception in a Result.
 */
package com.cybero.live.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.cybero.live.bean.HttpResponse
import com.cybero.live.utils.RetrofitService

class LiveSettingViewModel : BaseViewModel() {

    private val dataLiveData = MutableLiveData<Param>()
    val dataResultLiveData = Transformations.switchMap(dataLiveData){
        liveData {
            loadingLiveData.value = true
            val result = try {
                Result.success(RetrofitService.getInstance().getSetCamear(it.camera_id,it.camera_name,it.action))
            } catch (e: Exception) {
                Result.failure<HttpResponse<Void>>(e)
            }
            // Runs after either branch, because the catch yields a failure value instead of
            // rethrowing.
            loadingLiveData.value = false
            emit(result)
        }
    }

    private val unBindLiveData = MutableLiveData<String>()
    val unBindResultLiveData = Transformations.switchMap(unBindLiveData){
        liveData {
            loadingLiveData.value = true
            val unBindResult = try {
                Result.success(RetrofitService.getInstance().unBindCamera(it))
            }catch (e: Exception){
                Result.failure<HttpResponse<Void>>(e)
            }
            loadingLiveData.value = false
            emit(unBindResult)
        }
    }

    /**
     * Assigns value directly, so it must run on the main thread; getData("c1") sends Param("c1",
     * "", "").
     */
    fun getData(camera_id: String, camera_name: String="", action: String="") = run { dataLiveData.value = Param(camera_id,camera_name,action)}

    fun getUnBindData(camera_id: String) = run { unBindLiveData.value = camera_id }

    inner class Param(val camera_id: String, val camera_name: String, val action: String)
}
