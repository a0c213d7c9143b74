/*
 * Lets the payment screens hand the outcome to their hosting activity without knowing its class:
 * finished transaction details, an SDK error, or a cancel.
 */
package com.payment.paymentsdk.sharedclasses.interfaces

import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails

/**
 * Implemented by the activity that hosts the payment screens; each call ends the payment.
 */
interface ActivityReturnResult {
    fun returnPaymentFinishedToTheCaller(details: PaymentSdkTransactionDetails)
    fun returnErrorToTheCaller(error: PaymentSdkError)
    fun returnCancelToTheCaller()
}
