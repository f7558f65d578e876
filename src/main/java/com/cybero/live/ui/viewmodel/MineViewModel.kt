/*
 * Checks the installed app's version against the server. checkVersion stores the local version
 * code in a trigger LiveData, and the switchMap turns each stored code into a request whose
 * success or failure is emitted as a Result.
 */
package com.cybero.live.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.blankj.utilcode.util.AppUtils
import com.cybero.live.bean.CheckVersionBean
import com.cybero.live.bean.HttpResponse
import com.cybero.live.utils.RetrofitService

class MineViewModel:BaseViewModel() {

    /**
     * Trigger for version checks; each new value starts a fresh request in
     * resultCheckVersionLiveData.
     */
    private var checkVersionLiveData = MutableLiveData<Int>()

    val resultCheckVersionLiveData: LiveData<Result<HttpResponse<CheckVersionBean>>> =
        Transformations.switchMap(checkVersionLiveData) { versionCode ->
            liveData {
                // Exceptions thrown by the call arrive as a failure value instead of escaping the
                // coroutine, so observers get one emission per request.
                val result = try {
                    Result.success(
                        RetrofitService.instance.checkVersion(
                            versionCode.toString()
                        )
                    )
                } catch (e: Exception) {
                    Result.failure<HttpResponse<CheckVersionBean>>(e)
                }

                emit(result)
            }
        }

    fun checkVersion(){
        // Uses setValue, so this must run on the main thread; the code is sent to the server as a
        // string.
        checkVersionLiveData.value = AppUtils.getAppVersionCode()
    }
}
