/*
 * Drives the card form on the real activity under Robolectric against the test gateway. It covers
 * an approved payment, invalid input stopped before any request, and a 3-D Secure payment that
 * shows its page, then queries the transaction and reports that result.
 */
package com.payment.paymentsdk

import android.view.View
import android.widget.EditText
import com.google.gson.JsonParser
import com.payment.paymentsdk.d3s.view.ThreeDsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

    /**
     * What the gateway would decline (a bad check digit, a past expiry) and a short CVV never reach
     * it: the form marks the field. Only the valid card typed afterwards is sent.
     */
    @Test
    fun invalidCardIsStoppedByTheFormAndNotSent() {
        val activity = startCard()
        val fields = listOf(R.id.bt_card_form_card_number, R.id.bt_card_form_expiration, R.id.bt_card_form_cvv)
            .map { activity.findViewById<EditText>(it) }
        // Each row breaks one field, and the row's index names the field expected to carry the
        // error, in the order of the fields above.
        listOf(
            arrayOf("4111111111111112", "1299", "123"),
            arrayOf(VISA, "0120", "123"),
            arrayOf(VISA, "1299", "12"),
        ).forEachIndexed { bad, (number, expiry, cvv) ->
            activity.typeCard(number, expiry, cvv)
            activity.tapPay()
            // Every other field must be free of errors, so an error left over from the previous
            // row fails here.
            fields.forEachIndexed { i, field -> if (i == bad) assertNotNull(field.error) else assertNull(field.error) }
            assertFalse(payment.ended)
        }
        activity.typeCard(VISA)
        activity.tapPay()
        waitUntil { payment.ended }
        // size counts requests of every kind, so this also proves that none of the invalid taps
        // reached the gateway.
        assertEquals(1, gateway.requests.size)
        assertTrue(payment.details!!.isSuccess!!)
    }

    @Test
    fun threeDSecurePaymentFinishesWithTheQueriedResult() {
        gateway.threeDSecure = true
        val activity = startCard()
        activity.typeCard(VISA)
        activity.tapPay()
        // With threeDSecure set, the payment answer is expected to show a ThreeDsFragment instead
        // of ending the payment.
        waitUntil { activity.supportFragmentManager.findFragmentById(android.R.id.content) is ThreeDsFragment }
        assertFalse(payment.ended)
        // The progress bar must not cover the page while it waits for the payer.
        assertFalse(activity.findViewById<View>(R.id.progress_bar).isShown)
        activity.completePage()
        waitUntil { payment.ended }
        val details = payment.details!!
        assertTrue(details.isSuccess!!)
        // The query must use the same transaction reference that the caller finally receives.
        val query = JsonParser.parseString(gateway.lastQueryRequest).asJsonObject
        assertEquals(details.transactionReference, query["tran_ref"].asString)
    }
}
