package com.payment.paymentsdk.integrationmodels

import com.payment.paymentsdk.sharedclasses.model.response.PaymentResult

/**
 * What the caller receives when a payment ends: the transaction, or the code, message and trace
 * of an error body.
 */
data class PaymentSdkTransactionDetails(
    val transactionReference: String? = null,
    val transactionType: String? = null,
    val cartID: String? = null,
    val cartDescription: String? = null,
    val cartCurrency: String? = null,
    val cartAmount: String? = null,
    val token: String? = null,
    val paymentResult: PaymentResult? = null,
    val paymentInfo: PaymentSdkPaymentInfo? = null,
    val isSuccess: Boolean? = null,
    val code: String? = null,
    val message: String? = null,
    val traceId: String? = null
)
