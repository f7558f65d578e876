/*
 * Sends SMS-code and login requests and exposes each outcome as LiveData of Result. getSms and
 * getLogin set private trigger LiveData, and switchMap then runs a coroutine that calls
 * RetrofitService. That coroutine toggles the shared loadingLiveData and emits either the response
 * or the caught exception. Nothing runs until the result LiveData is observed.
 */
package com.cybero.live.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.cybero.live.bean.HttpResponse
import com.cybero.live.bean.LoginBean
import com.cybero.live.utils.RetrofitService

class LoginModel : BaseViewModel(){

    private val smsLiveData = MutableLiveData<String>()

    inner class LoginParam(val mobile: String, val sms_code: String)

    /**
     * A new phone number replaces the previous liveData source, so only the latest request's
     * result is delivered.
     */
    val smsResultLiveData: LiveData<Result<HttpResponse<Any>>> = smsLiveData.switchMap {
        liveData {
            // The loading flag is cleared however the request ends
            val result = try {
                loadingLiveData.value = true
                val response = RetrofitService.getInstance().getSms(it)
                Result.success(response)
            } catch (e: Exception) {
                Result.failure(e)
            } finally {
                loadingLiveData.value = false
            }
            emit(result)
        }
    }

    private val loginLiveData = MutableLiveData<LoginParam>()

    val loginResultLiveData: LiveData<Result<HttpResponse<LoginBean>>> = loginLiveData.switchMap {
        liveData {
            val result = try {
                loadingLiveData.value = true
                val response = RetrofitService.getInstance().getLogin(it.mobile, it.sms_code)
                Result.success(response)
            } catch (e: Exception) {
                Result.failure(e)
            } finally {
                loadingLiveData.value = false
            }
            emit(result)
        }
    }

    fun getSms(mobile : String){
        smsLiveData.value = mobile
    }

    /**
     * Each assignment starts a new request, even when the values are identical.
     */
    fun getLogin(mobile: String, sms_code: String) {
        loginLiveData.value =  LoginParam(mobile,sms_code)
    }
}
