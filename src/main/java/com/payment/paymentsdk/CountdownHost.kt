/*
 * PaymentSdkActivity implements it, so its payment screens can restart or stop the one session
 * countdown.
 */
package com.payment.paymentsdk

/**
 * Runs the countdown of a payment session; when it runs out the payment ends as cancelled.
 */
interface CountdownHost {
    fun startCountdownTimer()
    fun cancelCountdownTimer()
}
