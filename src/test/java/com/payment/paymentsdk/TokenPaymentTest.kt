package com.payment.paymentsdk

import android.view.View
import android.widget.EditText
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenise
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenPaymentTest : PaymentTestSupport() {

    /** A card payment whose card the merchant saves: the gateway issues a token for it. */
    private fun issueToken(): Pair<String, String> {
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
        val activity = startCard(config().copy(token = token, transactionReference = tranRef))
        assertNull(activity.findViewById<View>(R.id.card_form))
        waitUntil { payment.ended }
        assertTrue(payment.details!!.isSuccess!!)
    }

    @Test
    fun savedCardThreeDSecureAsksOnlyForTheCvv() {
        val (token, _) = issueToken()
        val masked = "4111 11## #### 1111"
        val activity = startCard(
            config().copy(request3DS = true, token = token, savedCardInfo = PaymentSDKSavedCardInfo(masked, "Visa"))
        )
        val number = activity.findViewById<EditText>(R.id.bt_card_form_card_number)
        assertEquals(masked, number.text.toString())
        assertFalse(number.isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardExpirationLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardHolderLayout).visibility)
        activity.findViewById<EditText>(R.id.bt_card_form_cvv).setText("123")
        activity.tapPay()
        activity.completePage()
        waitUntil { payment.ended }
        assertTrue(payment.details!!.isSuccess!!)
    }
}
