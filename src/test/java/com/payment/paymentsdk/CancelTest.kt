/*
 * Checks both ways a card payment is cancelled: a back press confirmed in the alert dialog, and an
 * expired session. Each ends with the cancel callback and a finishing activity.
 */
package com.payment.paymentsdk

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CancelTest : PaymentTestSupport() {

    @Test
    fun backConfirmedInTheDialogCancelsThePayment() {
        val activity = startCard()
        // Back goes through the dispatcher like a real press; it must only open a confirmation and
        // leave the payment open.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.payment_sdk_cancel_alert), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(payment.ended)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(payment.cancelled)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sessionRunningOutCancelsThePayment() {
        val activity = startCard()
        val looper = shadowOf(Looper.getMainLooper())
        // Nine minutes pass with nothing ended, and one more minute and a second ends the payment.
        // So the timeout falls after nine minutes and no later than ten minutes and one second of
        // main-looper time.
        looper.idleFor(Duration.ofMinutes(9))
        assertFalse(payment.ended)
        looper.idleFor(Duration.ofMinutes(1).plusSeconds(1))
        assertTrue(payment.cancelled)
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.payment_sdk_session_expired), ShadowToast.getTextOfLatestToast())
    }
}
