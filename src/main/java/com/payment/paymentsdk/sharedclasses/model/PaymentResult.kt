/*
 * Models a payment operation's state: Idle and Done carry nothing, Success and Failure carry any
 * value, and Error carries a parsed error body.
 */
package com.payment.paymentsdk.sharedclasses.model

import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody

sealed class PaymentResult {
    object Idle : PaymentResult()
    object Done : PaymentResult()
    class Success(val value: Any?) : PaymentResult()
    class Failure(val value: Any?) : PaymentResult()
    class Error(val errorResponseBody: ErrorResponseBody) : PaymentResult()
}
