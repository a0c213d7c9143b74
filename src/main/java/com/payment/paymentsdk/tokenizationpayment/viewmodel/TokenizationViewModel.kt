/*
 * Sends a tokenized-payment transaction through the repository and publishes the outcome as
 * observable LiveData. createTransactionRequest builds the request body from the configuration
 * data plus the inherited deviceInfo, and submitTransaction sends it. During the call, the
 * inherited loading flag is raised, and each PaymentResult case sets one result, error or event
 * field.
 */
package com.payment.paymentsdk.tokenizationpayment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.model.PaymentResult
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.tokenizationpayment.model.TransactionRequestBuilder
import com.payment.paymentsdk.tokenizationpayment.model.repo.TokenizationRepository
import kotlinx.coroutines.launch

class TokenizationViewModel(private val repository: TokenizationRepository) : BaseViewModel() {
    val transactionResult = MutableLiveData<TransactionResponseBody>()
    val transactionError = MutableLiveData<TransactionResponseBody>()


    /**
     * Runs in viewModelScope, so the call is cancelled when the view model is cleared, and the
     * LiveData values are set on the main thread.
     */
    fun submitTransaction(body: TransactionRequestBody) {
        viewModelScope.launch {
            loading.value = true
           val result = repository.submit(body)
            // Loading is cleared before the result is dispatched, so observers see loading end
            // before the outcome arrives.
            loading.value = false

            // Success and Failure go to separate LiveData fields, Error forwards its error body to
            // errorEvent, Idle sets emptyEvent and Done sets failureEvent.
            when (result) {
                is PaymentResult.Success -> {
                    transactionResult.value = result.value as TransactionResponseBody
                }
                is PaymentResult.Failure -> {
                    transactionError.value = result.value as TransactionResponseBody
                }
                is PaymentResult.Error -> {
                    errorEvent.value = result.errorResponseBody
                }
                PaymentResult.Idle -> emptyEvent.value = true
                PaymentResult.Done -> failureEvent.value = true

            }


        }
    }

    fun createTransactionRequest(ptConfigData: PaymentSdkConfigurationDetails): TransactionRequestBody {
        return TransactionRequestBuilder(ptConfigData)
            .withToken(ptConfigData.token)
            .withDeviceInfo(deviceInfo)
            .withTokenFormat(ptConfigData.tokenFormat)
            .withTransactionReference(ptConfigData.transactionReference)
            .build()
    }
}
