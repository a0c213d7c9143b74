/*
 * Each query outcome is one subclass. Success carries a response body that may be null, an error
 * carries the error body, and loading and failure are single shared objects.
 */
package com.payment.paymentsdk.d3s.model.responsewrappers

import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody

/**
 * The outcome of a transaction query.
 */
sealed class D3sResponse {
    class SuccessResponse(val response: TransactionResponseBody?) : D3sResponse()
    class ErrorResponse(val message: ErrorResponseBody) : D3sResponse()
    object LoadingResponse : D3sResponse()
    object FailureResponse : D3sResponse()
}
