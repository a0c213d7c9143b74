/*
 * Queries a transaction by reference and profile, sending the query as an encrypted JSON body and
 * folding every outcome into a D3sResponse. A successful call wraps the API reply. An HTTP error
 * is mapped to JSON and parsed as an ErrorResponseBody, and a parse failure falls back to
 * FailureResponse. An I/O failure yields LoadingResponse, and any other exception is logged and
 * yields FailureResponse.
 */
package com.payment.paymentsdk.d3s.model.repo

import android.util.Log
import com.google.gson.Gson
import com.payment.paymentsdk.d3s.model.responsewrappers.D3sResponse
import com.payment.paymentsdk.helper.extensions.toJson
import com.payment.paymentsdk.helper.retrofit.HttpErrorMapper
import com.payment.paymentsdk.sharedclasses.di.RetrofitProvider
import com.payment.paymentsdk.sharedclasses.model.request.QueryTransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.remote.PaymentApi
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor
import retrofit2.HttpException
import java.io.IOException

class D3sRepository(private val encryptor: AesEncryptor) {
    /**
     * The service is created when the repository is constructed, so RetrofitProvider must already
     * be usable at that point.
     */
    private val apiService =
        RetrofitProvider.getRetrofit().create(PaymentApi::class.java)

    suspend fun queryTransaction(tranRef: String, profileId: String): D3sResponse =
        try {
            val queryRequestBody =
                QueryTransactionRequestBody(profileId = profileId, tranRef = tranRef)
            // Encryption runs inside the try, so an exception from the encryptor reaches the
            // generic catch and becomes FailureResponse.
            val mRequestBody = encryptor.encrypt(queryRequestBody.toJson())
            val response = apiService.queryPayment(mRequestBody)
            D3sResponse.SuccessResponse(response)
        } catch (ex: HttpException) {
            val errorStr = HttpErrorMapper.toErrorJson(ex)
            try {
                val errorResponseBody =
                    Gson().fromJson(errorStr, ErrorResponseBody::class.java)!!
                D3sResponse.ErrorResponse(errorResponseBody)
            } catch (e: Exception) {
                D3sResponse.FailureResponse
            }
        } catch (ex: IOException) {
            // network failures are reported as a loading state
            D3sResponse.LoadingResponse
        } catch (ex: Exception) {
            // Only the message is logged, not the stack trace.
            Log.e("TAG", ex.message ?: "")
            D3sResponse.FailureResponse
        }

}
