/*
 * Shared base whose loading flag the subclasses raise and lower around their network requests.
 */
package com.cybero.live.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    val loadingLiveData = MutableLiveData<Boolean>()
}
