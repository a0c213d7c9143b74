/*
 * Base of the payment repositories: it turns the request into JSON, encrypts it with the given
 * AesEncryptor, posts it through PaymentApi and returns a PaymentResult for every outcome it
 * catches. Subclasses only forward their body to processTransaction.
 */
package com.payment.paymentsdk.sharedclasses.base

import com.google.gson.Gson
import com.payment.paymentsdk.helper.extensions.toJson
import com.payment.paymentsdk.helper.retrofit.HttpErrorMapper
import com.payment.paymentsdk.sharedclasses.di.RetrofitProvider
import com.payment.paymentsdk.sharedclasses.model.PaymentResult
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.remote.PaymentApi
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor
import retrofit2.HttpException
import java.io.IOException

/**
 * Sends an encrypted payment request. A response with a redirect URL (3-D Secure or a payment
 * page) is a Failure, any other response a Success; an HTTP error with an error body is an Error,
 * a network failure Idle and anything else Done.
 */
open class TransactionService(private val encryptor: AesEncryptor) {
    /**
     * Created when the service is constructed, so RetrofitProvider must already be configured by
     * then.
     */
    private val apiService = RetrofitProvider.getRetrofit().create(PaymentApi::class.java)

    open suspend fun processTransaction(body: TransactionRequestBody?): Any? =
        try {
            val response = apiService.sendPayment(encryptor.encrypt(body.toJson()))
            when {
                response == null -> PaymentResult.Done
                response.redirectUrl.isNullOrEmpty() -> PaymentResult.Success(response)
                else -> PaymentResult.Failure(response)
            }
        } catch (ex: HttpException) {
            try {
                // A missing body makes Gson return null and the !! throw, and a malformed body
                // makes Gson throw; the inner catch turns both cases into Done.
                PaymentResult.Error(Gson().fromJson(HttpErrorMapper.toErrorJson(ex), ErrorResponseBody::class.java)!!)
            } catch (e: Exception) {
                PaymentResult.Done
            }
        } catch (ex: IOException) {
            // This catch must stay before the one for Exception; if it came after it, network
            // failures would end as Done.
            PaymentResult.Idle
        } catch (ex: Exception) {
            PaymentResult.Done
        }
}
