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
        val activity = launch {
            PaymentSdkActivity.startAlternativePaymentMethods(it, config().copy(alternativePaymentMethods = listOf(PaymentSdkApms.STC_PAY)), payment)
        }
        activity.completePage()
        waitUntil { payment.ended }
        assertTrue(payment.details!!.isSuccess!!)
        assertTrue(gateway.lastPaymentRequest!!.contains("stcpay"))

        val missing = PaymentRecorder()
        launch { PaymentSdkActivity.startAlternativePaymentMethods(it, config(), missing) }
        assertEquals(-1, missing.error!!.code)
        assertEquals("APMS", missing.error!!.msg)
    }
}
