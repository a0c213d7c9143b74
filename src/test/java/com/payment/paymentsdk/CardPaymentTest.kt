package com.payment.paymentsdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest : PaymentTestSupport() {

    @Test
    fun approvedCardPaymentFinishesWithTheTransaction() {
        val activity = startCard()
        activity.typeCard(VISA)
        activity.tapPay()
        waitUntil { payment.ended }
        val details = payment.details!!
        assertTrue(details.isSuccess!!)
        assertEquals("cart-1", details.cartID)
        assertTrue(activity.isFinishing)
    }
}
