/*
 * Starts a Samsung Pay payment from a token string. A well-formed JSON token pays successfully
 * through the gateway, while a string that is not JSON ends at once with code −1 and a finishing
 * activity.
 */
package com.payment.paymentsdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SamsungPayTest : PaymentTestSupport() {

    @Test
    fun samsungPayTokenPaysAndAMalformedOneEndsWithAnError() {
        val token = """{"method":"3DS","3DS":{"type":"S","version":"100","data":"abc"}}"""
        launch { PaymentSdkActivity.startSamsungPayment(it, config(), token, payment) }
        waitUntil { payment.ended }
        assertTrue(payment.details!!.isSuccess!!)

        val malformed = PaymentRecorder()
        // No waitUntil is needed here: the error is already set once launch has idled, and no
        // transaction details are recorded.
        val activity = launch { PaymentSdkActivity.startSamsungPayment(it, config(), "not-json", malformed) }
        assertEquals(-1, malformed.error!!.code)
        assertNull(malformed.details)
        assertTrue(activity.isFinishing)
    }
}
