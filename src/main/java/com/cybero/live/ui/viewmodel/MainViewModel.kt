/*
 * Turns trigger calls into network results. checkVersion and checkAd set a private trigger
 * LiveData, and switchMap runs a liveData coroutine. That coroutine calls RetrofitService and
 * emits a Result holding either the response or the caught exception. Requests run only while a
 * result LiveData is observed.
 */
package com.cybero.live.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.blankj.utilcode.util.AppUtils
import com.cybero.live.bean.AndroidAdBean
import com.cybero.live.bean.CheckVersionBean
import com.cybero.live.bean.HttpResponse
import com.cybero.live.utils.RetrofitService

class MainViewModel : BaseViewModel() {

    /** 检查版本 **/
    private var checkVersionLiveData = MutableLiveData<Int>()
    /**
     * Each new trigger value drops the previous inner liveData, so only the latest check's result
     * arrives.
     */
    val resultCheckVersionLiveData = Transformations.switchMap<Int, Result<HttpResponse<CheckVersionBean>>>(checkVersionLiveData) {
        liveData {
            val result: Result<HttpResponse<CheckVersionBean>> = try {
                Result.success(RetrofitService.getInstance().checkVersion(it.toString()))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    fun checkVersion() {
        checkVersionLiveData.value = AppUtils.getAppVersionCode()
    }

    /** 检查广告 **/
    private var adLiveData = MutableLiveData<Int>()
    val resultAdLiveData = Transformations.switchMap<Int, Result<HttpResponse<AndroidAdBean>>>(adLiveData) {
        liveData {
            val result: Result<HttpResponse<AndroidAdBean>> = try {
                Result.success(RetrofitService.getInstance().android_ad())
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    fun checkAd(){
        // LiveData dispatches every set even when the value is unchanged, so each call starts a
        // new request.
        adLiveData.value = 0
    }
}
