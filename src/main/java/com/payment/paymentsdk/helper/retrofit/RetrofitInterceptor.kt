/*
 * Rebuilds each outgoing OkHttp request with one added header and passes the copy down the chain.
 */
package com.payment.paymentsdk.helper.retrofit

import com.payment.paymentsdk.helper.SdkConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the merchant's server key, from SdkConfig.serverKey, in the authorization header.
 */
class RetrofitInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("authorization", SdkConfig.serverKey).build())
}
