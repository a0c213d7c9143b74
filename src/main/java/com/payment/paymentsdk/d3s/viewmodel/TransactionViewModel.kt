/*
 * Runs a transaction query on the view model's coroutine scope and publishes the outcome through
 * LiveData. Success goes to result, and the other outcomes go to the inherited error, empty or
 * failure events.
 */
package com.payment.paymentsdk.d3s.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.paymentsdk.d3s.model.repo.D3sRepository
import com.payment.paymentsdk.d3s.model.responsewrappers.D3sResponse
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import kotlinx.coroutines.launch

class TransactionViewModel(private val repo: D3sRepository) : BaseViewModel() {
    val result =
        MutableLiveData<TransactionResponseBody>()


    fun queryTransaction(tranRef:String,profileId:String){
        viewModelScope.launch {
            loading.value = true
            // The call suspends until the repository answers, and loading is set around it so that
            // it reads true only while this call is pending.
            val response = repo.queryTransaction(tranRef,profileId)
            loading.value = false

            when (response) {
                is D3sResponse.SuccessResponse -> result.value = response.response as TransactionResponseBody
                is D3sResponse.ErrorResponse -> errorEvent.value = response.message
                D3sResponse.LoadingResponse -> emptyEvent.value = true
                D3sResponse.FailureResponse -> failureEvent.value = true
            }
        }
    }
}
