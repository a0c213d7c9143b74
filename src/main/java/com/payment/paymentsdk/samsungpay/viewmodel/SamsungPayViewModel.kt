/*
 * Sends a Samsung Pay token as a payment transaction and turns the outcome into LiveData updates.
 * startTransaction builds the request through buildRequest, then in viewModelScope raises the
 * inherited loading flag around the repository call and maps each PaymentResult case to exactly
 * one observable: the success or declined body, or the inherited error, empty or failure event.
 */
package com.payment.paymentsdk.samsungpay.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.samsungpay.model.SamsungPayRequestBuilder
import com.payment.paymentsdk.samsungpay.model.repo.SamsungPayRepository
import com.payment.paymentsdk.sharedclasses.model.PaymentResult
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import kotlinx.coroutines.launch

class SamsungPayViewModel(
    private val repository: SamsungPayRepository,
    private val configDetails: PaymentSdkConfigurationDetails?,
) : BaseViewModel() {

    val loadingState = MutableLiveData<Boolean>()
    val successResult = MutableLiveData<TransactionResponseBody>()
    val declinedResult = MutableLiveData<TransactionResponseBody>()

    /**
     * configDetails must be non-null, because the request is built before the coroutine starts; a
     * null config throws on the calling thread and nothing is sent.
     */
    fun startTransaction(samsungPayToken: String?) {
        val body = buildRequest(samsungPayToken, configDetails!!)
        viewModelScope.launch {
            loading.value = true
            val response = repository.sendTransaction(body)
            // Loading is cleared before the result is posted, so observers see the spinner stop
            // before they react to the outcome.
            loading.value = false
            // Success and Failure both cast their value to TransactionResponseBody, so any other
            // value type throws a ClassCastException inside the coroutine.
            when (response) {
                is PaymentResult.Success ->
                    successResult.value = response.value as TransactionResponseBody

                is PaymentResult.Failure ->
                    declinedResult.value = response.value as TransactionResponseBody

                is PaymentResult.Error ->
                    errorEvent.value = response.errorResponseBody

                PaymentResult.Idle ->
                    emptyEvent.value = true

                PaymentResult.Done ->
                    failureEvent.value = true
            }
        }
    }

    /**
     * The token may be null and is handed to the builder as it is, and the device details come
     * from the base view model.
     */
    fun buildRequest(samsungPayToken: String?, ptConfigData: PaymentSdkConfigurationDetails): TransactionRequestBody {

        return SamsungPayRequestBuilder(ptConfigData)
            .withSamsungPayToken(samsungPayToken)
            .withDeviceInfo(deviceInfo)
            .build()

    }
}
