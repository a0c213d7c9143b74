/*
 * Pays with a gateway token instead of a typed card. issueToken first makes a normal card payment
 * with MERCHANT_MANDATORY tokenisation, so the gateway returns a token and a reference. The tests
 * then pay with that token in two ways: with the reference alone and no card form, or with saved
 * card info, where 3-D Secure asks only for the CVV. Counting payment/request entries in
 * gateway.requests shows how many payments reached the gateway.
 */
package com.payment.paymentsdk

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.payment.paymentsdk.d3s.view.ThreeDsFragment
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenise
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TokenPaymentTest : PaymentTestSupport() {

    /** A card payment whose card the merchant saves: the gateway issues a token for it. */
    private fun issueToken(): Pair<String, String> {
        // Uses its own recorder, so payment stays free for the test's second payment.
        val saving = PaymentRecorder()
        val activity = launch {
            PaymentSdkActivity.startCardPayment(
                it, config().copy(tokeniseType = PaymentSdkTokenise.MERCHANT_MANDATORY, tokenFormat = "2"), saving
            )
        }
        activity.typeCard(VISA)
        activity.tapPay()
        waitUntil { saving.ended }
        return saving.details!!.token!! to saving.details!!.transactionReference!!
    }

    @Test
    fun tokenAndTransactionReferencePayWithoutTheCardForm() {
        val (token, tranRef) = issueToken()
        // The gateway answers only after the screen is recreated, as on a rotation during the request.
        val activity = synchronized(gateway) {
            launchController {
                PaymentSdkActivity.startCardPayment(it, config().copy(token = token, transactionReference = tranRef), payment)
            }.recreate().get()
        }
        // With a token and a reference, no card form is shown.
        assertNull(activity.findViewById<View>(R.id.card_form))
        waitUntil { payment.ended }
        assertTrue(payment.details!!.isSuccess!!)
        // One request comes from issueToken and one from this payment, so recreating the screen
        // did not send the payment again.
        assertEquals(2, gateway.requests.count { it.first == "payment/request" })
    }

    private fun startSavedCard(masked: String): FragmentActivity {
        val (token, _) = issueToken()
        // request3DS together with a token and savedCardInfo is the pairing that
        // PaymentConfigValidatorTest accepts.
        return startCard(config().copy(request3DS = true, token = token, savedCardInfo = PaymentSDKSavedCardInfo(masked, "Visa")))
    }

    @Test
    fun savedCardThreeDSecureAsksOnlyForTheCvv() {
        val masked = "4111 11## #### 1111"
        val activity = startSavedCard(masked)
        val number = activity.findViewById<EditText>(R.id.bt_card_form_card_number)
        assertEquals(masked, number.text.toString())
        // The masked number is shown as given and cannot be edited, and the expiry and holder
        // fields are hidden.
        assertFalse(number.isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardExpirationLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardHolderLayout).visibility)
        activity.findViewById<EditText>(R.id.bt_card_form_cvv).setText("123")
        activity.tapPay()
        // With 3-D Secure the payment goes through the WebView page, which completePage finishes.
        activity.completePage()
        waitUntil { payment.ended }
        assertTrue(payment.details!!.isSuccess!!)
    }

    @Test
    fun backFromTheThreeDSecurePageReturnsToTheFormAndASecondPayIsRefused() {
        val activity = startSavedCard("4111 11## #### 1111")
        activity.findViewById<EditText>(R.id.bt_card_form_cvv).setText("123")
        activity.tapPay()
        // Waits until the 3-D Secure fragment fills the content area before pressing back.
        waitUntil { activity.supportFragmentManager.findFragmentById(android.R.id.content) is ThreeDsFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back leaves no dialog open, so the form can be used again.
        assertNull(ShadowDialog.getLatestDialog())
        activity.findViewById<EditText>(R.id.bt_card_form_cvv).setText("123")
        activity.tapPay()
        // The refusal arrives right after the tap, and the count of two shows that no third
        // payment request was sent.
        assertEquals("Duplicate transaction", payment.error!!.msg)
        assertEquals(2, gateway.requests.count { it.first == "payment/request" })
    }
}
