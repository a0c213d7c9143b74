/*
 * Runs an alternative-payment transaction through the repository on the view model's coroutine
 * scope and publishes the outcome through LiveData. submitTransaction turns the inherited loading
 * flag on around the repository call. It then sends success and failure bodies to their own
 * LiveData, and errors and the Idle and Done states to inherited events. createTransactionRequest
 * builds the body to hand to submitTransaction from the configuration plus the inherited
 * deviceInfo.
 */
package com.payment.paymentsdk.apms.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.apms.model.TransactionRequestBuilder
import com.payment.paymentsdk.apms.model.repo.AlternativePaymentRepository
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.model.PaymentResult
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import kotlinx.coroutines.launch

internal class ApmsViewModel(private val repo: AlternativePaymentRepository) : BaseViewModel() {
    val successData = MutableLiveData<TransactionResponseBody>()
    val failureData = MutableLiveData<TransactionResponseBody>()
    fun submitTransaction(body: TransactionRequestBody) {
        viewModelScope.launch {
            loading.value = true
            // execute suspends here, so loading stays true until the repository returns. It is
            // cleared before any result is dispatched.
            val result = repo.execute(body)
            loading.value = false
            when (result) {
                is PaymentResult.Success -> successData.value = result.value as TransactionResponseBody
                is PaymentResult.Failure -> failureData.value = result.value as TransactionResponseBody
                is PaymentResult.Error -> errorEvent.value = result.errorResponseBody
                PaymentResult.Idle -> emptyEvent.value = true
                PaymentResult.Done -> failureEvent.value = true
            }
        }
    }
    internal fun createTransactionRequest(ptConfigData:PaymentSdkConfigurationDetails) = TransactionRequestBuilder(ptConfigData)
        .withAlternativePaymentMethods(ptConfigData.alternativePaymentMethods)
        .withDeviceInfo(deviceInfo)
        .build()

}
