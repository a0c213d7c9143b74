/*
 * Declares the two Retrofit suspend POST calls, to payment/request and payment/query, that send a
 * raw body and return a TransactionResponseBody that may be null.
 */
package com.payment.paymentsdk.sharedclasses.remote

import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface PaymentApi {

    /**
     * Retrofit sends this header in place of the RequestBody's own media type.
     */
    @Headers("Content-Type:application/octet-stream")
    @POST("payment/request")
    suspend fun sendPayment(
        @Body requestBody: RequestBody?
    ): TransactionResponseBody?

    @Headers("Content-Type:application/octet-stream")
    @POST("payment/query")
    suspend fun queryPayment(
        @Body requestBody: RequestBody?
    ): TransactionResponseBody?
}
