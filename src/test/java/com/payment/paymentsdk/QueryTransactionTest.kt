/*
 * Pays once by card, then queries both the new reference and an unknown one. The first query shows
 * the stored transaction coming back with its cart and status, and the second shows a missing one
 * ending in the gateway's error.
 */
package com.payment.paymentsdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueryTransactionTest : PaymentTestSupport() {

    @Test
    fun queryReturnsTheStoredTransactionOrTheGatewayError() {
        val activity = startCard()
        activity.typeCard(VISA)
        activity.tapPay()
        waitUntil { payment.ended }
        val tranRef = payment.details!!.transactionReference!!

        val found = query(tranRef).result!!
        assertEquals(tranRef, found.tranRef)
        assertEquals("cart-1", found.cartId)
        assertEquals("A", found.paymentResult!!.responseStatus)

        // An unknown reference arrives through onError with the gateway's code 4, not through
        // onResult.
        val missing = query("TST000000000000").error!!
        assertEquals(4, missing.code)
        assertEquals("Transaction not found", missing.msg)
    }
}
