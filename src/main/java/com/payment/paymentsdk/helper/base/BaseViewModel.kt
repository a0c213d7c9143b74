/*
 * Gives subclasses shared LiveData channels for loading state, empty events, failure events and
 * error bodies, plus optional device info. TransactionViewModel sets these channels after its
 * repository call.
 */
package com.payment.paymentsdk.helper.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payment.paymentsdk.helper.livedata.SingleLiveEvent
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class BaseViewModel : ViewModel() {

    /**
     * Plain MutableLiveData keeps its last value, so a new observer at once sees whether a request
     * is pending.
     */
    val loading = MutableLiveData<Boolean>()

    val emptyEvent = SingleLiveEvent<Boolean>()

    val failureEvent = SingleLiveEvent<Boolean>()

    private val retryEvent = SingleLiveEvent<Boolean>()

    var errorEvent = SingleLiveEvent<ErrorResponseBody>()

    private var cancelEvent = SingleLiveEvent<Boolean>()

    private var dismissEvent = SingleLiveEvent<Boolean>()

    private var executor: Executor = Executors.newFixedThreadPool(5)

    var deviceInfo: PtDeviceInfo? = null

}
