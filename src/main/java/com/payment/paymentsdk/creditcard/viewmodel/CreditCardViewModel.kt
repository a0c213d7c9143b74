/*
 * Turns the entered card fields into a transaction request and runs it on the view model's
 * coroutine scope. It then reports the outcome through exactly one event stream. pay builds the
 * body through buildRequest, raises the loading flag around the repository call, and maps each
 * PaymentResult case to its own event. The configuration given at construction must be non-null
 * before pay is called.
 */
package com.payment.paymentsdk.creditcard.viewmodel

import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.creditcard.model.CardRequestBuilder
import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.helper.livedata.SingleLiveEvent
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.model.PaymentResult
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import kotlinx.coroutines.launch

internal class CreditCardViewModel(
    private val repo: CreditCardRepository,
    private val configDetails: PaymentSdkConfigurationDetails?,
) : BaseViewModel() {

    val successLiveData: SingleLiveEvent<TransactionResponseBody> =
        SingleLiveEvent<TransactionResponseBody>()
    val failureLiveData: SingleLiveEvent<TransactionResponseBody> =
        SingleLiveEvent<TransactionResponseBody>()

    fun pay(
        cardNumber: String,
        expYear: String, expMonth: String,
        holderName: String, cvv: String, tokenization: Boolean,
    ) {
        // configDetails is nullable in the constructor but asserted here. If it is null, pay
        // throws NullPointerException before any request is built or loading is set.
        configDetails!!.run {
            val request = buildRequest(
                cardNumber = cardNumber, expYear = expYear, expMonth = expMonth,
                cvv = cvv, ptConfigData = this,
                holderName = holderName, tokenization = tokenization,
            )
            // The request is built synchronously on the caller's thread. Only the repository call
            // runs inside the coroutine, which viewModelScope cancels when the view model is
            // cleared.
            viewModelScope.launch {
                loading.value = true
                val result = repo.processTransaction(body = request)
                // loading is switched off before the result is dispatched, so observers see
                // loading end before any outcome event arrives.
                loading.value = false
                // Failure and Success payloads are cast to TransactionResponseBody, and Error
                // forwards its own error body. Idle and Done carry no data, so they only set a
                // boolean event.
                when (result) {
                    is PaymentResult.Failure -> failureLiveData.value = result.value as TransactionResponseBody
                    is PaymentResult.Success -> successLiveData.value = result.value as TransactionResponseBody
                    is PaymentResult.Error -> errorEvent.value = result.errorResponseBody
                    PaymentResult.Idle -> emptyEvent.value = true
                    PaymentResult.Done -> failureEvent.value = true
                }
            }
        }
    }

    /**
     * Builds the body with no side effects. The tokenization flag goes to withTokenFormat, and
     * device info comes from the view model rather than from the caller.
     */
    fun buildRequest(
        cardNumber: String, expYear: String, expMonth: String, holderName: String, cvv: String,
        ptConfigData: PaymentSdkConfigurationDetails, tokenization: Boolean,
    ): TransactionRequestBody = CardRequestBuilder(ptConfigData)
        .withCardNumber(cardNumber)
        .withCvv(cvv)
        .withDeviceInfo(deviceInfo)
        .withExpMonth(expMonth)
        .withExpYear(expYear)
        .withHolderName(holderName)
        .withTokenFormat(tokenization)
        .build()

}
