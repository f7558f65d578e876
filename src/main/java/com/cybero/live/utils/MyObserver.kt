/*
 * Turns LiveData values into callbacks. A Result that holds an HttpResponse with the success code
 * goes to success, and then to onSuccess with the server message. A Result whose response has any
 * other code shows the server message as a toast and calls fail. A Result holding no HttpResponse,
 * such as a failure, shows a network-error toast and calls error. In every case
 * alwaysExcueteOnFinish runs last, after the chosen branch.
 */
package com.cybero.live.utils

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ToastUtils
import com.cybero.live.app.Constants
import com.cybero.live.bean.HttpResponse
import com.google.gson.Gson

/**
 * A Result of HttpResponse passes its data as JSON to success when errcode is Constants.CODE_SUC;
 * any other value (such as a loading flag) passes its toString().
 */
class MyObserver<T>(
    private val success: (String) -> Unit,
    private val fail: () -> Unit = {},
    private val error: () -> Unit = {},
    private val onSuccess: ((String, String) -> Unit)? = null,
    private val showToast: Boolean = false,
    private val alwaysExcueteOnFinish: (() -> Unit)? = null
) : Observer<T> {

    override fun onChanged(t: T) {
        if (t is Result<*>) {
            // getOrNull gives null for a failed Result, and null is not an HttpResponse, so a
            // failure takes the error branch.
            val response = t.getOrNull()
            if (response is HttpResponse<*>) {
                if (response.errcode == Constants.CODE_SUC) {
                    val json = Gson().toJson(response.data)
                    success(json)
                    onSuccess?.invoke(json, response.msg)
                    if (showToast) {
                        ToastUtils.showShort(response.msg)
                    }
                } else {
                    ToastUtils.showShort(response.msg)
                    fail()
                }
            } else {
                ToastUtils.showShort("网络异常，请稍后重试")
                error()
            }
        } else {
            success(t.toString())
        }
        alwaysExcueteOnFinish?.invoke()
    }
}
