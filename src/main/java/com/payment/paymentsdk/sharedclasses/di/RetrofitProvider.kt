/*
 * Builds and holds one Retrofit instance for the SDK's gateway calls, on an OkHttp client that
 * passes every request through RetrofitInterceptor. getRetrofit builds a new instance when none is
 * held or when the stored region differs from RegionConfig.getRegion(); otherwise it returns the
 * held one.
 */
package com.payment.paymentsdk.sharedclasses.di

import com.payment.paymentsdk.helper.retrofit.RetrofitInterceptor
import com.payment.paymentsdk.integrationmodels.PaymentSdkRegion
import com.payment.paymentsdk.sharedclasses.RegionConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object RetrofitProvider {

    private var retrofit: Retrofit? = null
    private var region: PaymentSdkRegion? = null

    fun getRetrofit(): Retrofit {

        if (retrofit == null || region != RegionConfig.getRegion()) {

            val httpClient = OkHttpClient.Builder()

            val interceptor = RetrofitInterceptor()
            httpClient.addInterceptor(interceptor)
            // callTimeout limits the whole call, including redirects and retries, while the other
            // three limit each connect, read and write step; all four are set to 120 seconds.
            httpClient.callTimeout(120, TimeUnit.SECONDS)
            httpClient.readTimeout(120, TimeUnit.SECONDS)
            httpClient.connectTimeout(120, TimeUnit.SECONDS)
            httpClient.writeTimeout(120, TimeUnit.SECONDS)

            // The system property paymentsdk.gateway.url points the SDK at another gateway, such as
            // a local stand-in.
            // Gson converts request and response bodies to and from the model classes.
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("paymentsdk.gateway.url") ?: "https://secure.clickpay.com.sa")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
            return retrofit as Retrofit
        }
        return retrofit as Retrofit
    }
}
