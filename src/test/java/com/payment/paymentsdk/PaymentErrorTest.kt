/*
 * Covers three ways a card payment ends in onError: a config the validator rejects, an error body
 * returned by the gateway, and a gateway that no longer answers.
 */
package com.payment.paymentsdk

import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentErrorTest : PaymentTestSupport() {

    @Test
    fun invalidConfigurationEndsWithItsValidationState() {
        val activity = startCard(config().copy(profileId = null))
        // A validation failure uses code −1 with the state's name as its message, finishes the
        // activity and sends nothing to the gateway.
        assertEquals(PaymentSdkError(-1, "ProfileId"), payment.error)
        assertTrue(activity.isFinishing)
        assertTrue(gateway.requests.isEmpty())
    }

    @Test
    fun gatewayErrorBodyAndNetworkFailureEndWithTheirErrors() {
        // The gateway refuses the wrong server key, and its code and message reach the callback as
        // the gateway sent them.
        val refused = startCard(config().copy(serverKey = "WRONG-KEY"))
        refused.typeCard(VISA)
        refused.tapPay()
        waitUntil { payment.ended }
        assertEquals(1, payment.error!!.code)
        assertEquals("Authentication failed. Check authentication header.", payment.error!!.msg)

        // A fresh recorder is needed because payment has already ended; the gateway is shut down
        // after the screen opens, so the pay request fails with the network error string and code
        // −1.
        val offline = PaymentRecorder()
        val activity = launch { PaymentSdkActivity.startCardPayment(it, config(), offline) }
        gateway.shutdown()
        activity.typeCard(VISA)
        activity.tapPay()
        waitUntil { offline.ended }
        assertEquals(PaymentSdkError(-1, activity.getString(R.string.payment_sdk_error_network)), offline.error)
    }
}
