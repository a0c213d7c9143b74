/*
 * Runs the alternative payment method flow under Robolectric against the test gateway. A payment
 * with STC_PAY completes through the payment page, and a configuration without methods is refused
 * at launch.
 */
package com.payment.paymentsdk

import com.payment.paymentsdk.integrationmodels.PaymentSdkApms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApmPaymentTest : PaymentTestSupport() {

    @Test
    fun apmPaysThroughThePaymentPageAndAMissingMethodListIsRefused() {
        // The gateway answers only after the screen is recreated, as on a rotation during the request.
        val activity = synchronized(gateway) {
            launchController {
                PaymentSdkActivity.startAlternativePaymentMethods(it, config().copy(alternativePaymentMethods = listOf(PaymentSdkApms.STC_PAY)), payment)
            }.recreate().get()
        }
        activity.completePage()
        waitUntil { payment.ended }
        assertTrue(payment.details!!.isSuccess!!)
        assertTrue(gateway.lastPaymentRequest!!.contains("stcpay"))
        // Exactly one payment request means that recreating the screen did not send the payment a
        // second time.
        assertEquals(1, gateway.requests.count { it.first == "payment/request" })

        val missing = PaymentRecorder()
        launch { PaymentSdkActivity.startAlternativePaymentMethods(it, config(), missing) }
        // Launching alone is enough for the refusal; no screen interaction is needed.
        assertEquals(-1, missing.error!!.code)
        assertEquals("APMS", missing.error!!.msg)
    }
}
