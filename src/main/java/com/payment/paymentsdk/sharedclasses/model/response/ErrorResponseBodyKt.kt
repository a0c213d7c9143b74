/*
 * Turns an error response body into transaction details marked as failed.
 */
package com.payment.paymentsdk.sharedclasses.model.response

import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails

/**
 * The message comes from msg, and a null trace stays null as traceId.
 */
fun ErrorResponseBody.toPaymentSdkTransactionDetails() = PaymentSdkTransactionDetails(code = code, message = msg, isSuccess = false, traceId = trace)
