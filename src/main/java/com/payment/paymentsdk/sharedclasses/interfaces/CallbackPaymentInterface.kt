/*
 * Carries the payment outcome to the integrating app. The tests show a cancel both after a
 * confirmed back press and after the session runs out.
 */
package com.payment.paymentsdk.sharedclasses.interfaces

import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails

/**
 * The caller's callback for a payment; exactly one method is called when the payment ends.
 */
interface CallbackPaymentInterface {
    fun onError(error: PaymentSdkError)
    fun onPaymentFinish(paymentSdkTransactionDetails: PaymentSdkTransactionDetails)
    fun onPaymentCancel()
}
