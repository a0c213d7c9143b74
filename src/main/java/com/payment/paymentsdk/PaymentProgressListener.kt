/*
 * PaymentSdkActivity implements it; while the flag is set, an expiring session countdown does
 * nothing.
 */
package com.payment.paymentsdk

/**
 * Told by the payment screens whether a payment is being processed.
 */
interface PaymentProgressListener {
    fun setPaymentInProgress(inProgress: Boolean)
}
