/*
 * Declares the callback that receives a transaction query's outcome: a parsed response body, an
 * SDK error, or a cancel; it extends Serializable.
 */
package com.payment.paymentsdk.sharedclasses.interfaces

import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import java.io.Serializable

interface CallbackQueryInterface : Serializable {
    fun onResult(transactionResponseBody: TransactionResponseBody)
    fun onError(error: PaymentSdkError)
    fun onCancel()
}
