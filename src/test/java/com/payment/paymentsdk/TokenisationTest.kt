/*
 * Checks the save-card box for each tokenise type, and that a checked box makes the payment carry
 * the token format and return a token. start sets tokenFormat 2. tap sends real touch events
 * rather than calling performClick, so the box's own touch handling decides whether it toggles.
 */
package com.payment.paymentsdk

import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenisationTest : PaymentTestSupport() {

    private fun start(type: PaymentSdkTokenise) = startCard(config().copy(tokeniseType = type, tokenFormat = "2"))

    private fun FragmentActivity.box() = findViewById<CheckBox>(R.id.cb_save_card)

    /** A finger's tap (down, then up) in the middle of the view. */
    private fun View.tap() {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            dispatchTouchEvent(MotionEvent.obtain(0, 0, action, width / 2f, height / 2f, 0))
        }
        idle()
    }

    @Test
    fun saveCardBoxFollowsTheTokeniseType() {
        assertFalse(start(PaymentSdkTokenise.NONE).box().isShown)

        start(PaymentSdkTokenise.MERCHANT_MANDATORY).box().let {
            // With MERCHANT_MANDATORY the box shows checked, and a tap leaves it checked.
            assertTrue(it.isShown && it.isChecked)
            it.tap()
            assertTrue("locked", it.isChecked)
        }
        // With USER_OPTIONAL_DEFAULT_ON the box starts checked, but the payer can clear it.
        start(PaymentSdkTokenise.USER_OPTIONAL_DEFAULT_ON).box().let {
            assertTrue(it.isShown && it.isChecked)
            it.tap()
            assertFalse(it.isChecked)
        }

        // With USER_MANDATORY the box starts unchecked, pay is disabled and a hint is shown;
        // checking the box enables pay and hides the hint.
        val activity = start(PaymentSdkTokenise.USER_MANDATORY)
        val pay = activity.findViewById<View>(R.id.pt2_pay_button_id)
        val mustCheck = activity.findViewById<View>(R.id.tv_must_check_toggle)
        assertFalse(activity.box().isChecked)
        assertFalse(pay.isEnabled)
        assertTrue(mustCheck.isShown)
        activity.box().tap()
        assertTrue(pay.isEnabled)
        assertFalse(mustCheck.isShown)
    }

    @Test
    fun checkedBoxSendsTheTokenFormatAndTheResultCarriesTheToken() {
        val activity = start(PaymentSdkTokenise.USER_OPTIONAL)
        activity.typeCard(VISA)
        // The box is tapped once before paying.
        activity.box().tap()
        activity.tapPay()
        waitUntil { payment.ended }
        // The last body the gateway received carries token_format 2, and querying the reference
        // returns the same token the callback received.
        val request = JsonParser.parseString(gateway.lastPaymentRequest).asJsonObject
        assertEquals("2", request.get("token_format").asString)
        val details = payment.details!!
        assertNotNull(details.token)
        assertEquals(query(details.transactionReference!!).result!!.token, details.token)
    }
}
