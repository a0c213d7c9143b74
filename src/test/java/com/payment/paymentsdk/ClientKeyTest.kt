/*
 * Pays and then queries with a 40-character client key whose first 32 characters match the
 * gateway's key, showing that both the payment and the query use only those 32. The query path
 * mirrors PaymentTestSupport.query but passes the long key: queryTransaction sends an intent from
 * a host activity, and the test starts QuerySdkActivity with that intent.
 */
package com.payment.paymentsdk

import android.app.Activity
import com.payment.paymentsdk.integrationmodels.PaymentSDKQueryConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in's AES key is CLIENT_KEY (30 characters) padded with '#' to 32, as every other test
 * pays and queries with. A longer key whose first 32 characters are that key works only when cut.
 */
@RunWith(RobolectricTestRunner::class)
class ClientKeyTest : PaymentTestSupport() {

    @Test
    fun longClientKeyIsCutTo32ForPaymentAndQuery() {
        // CLIENT_KEY has 30 characters, padEnd adds two '#' to reach 32, and the suffix brings the
        // total to 40.
        val longKey = CLIENT_KEY.padEnd(32, '#') + "-CUT-OFF"
        val activity = startCard(config().copy(clientKey = longKey))
        activity.typeCard(VISA)
        activity.tapPay()
        waitUntil { payment.ended }
        val tranRef = payment.details!!.transactionReference!!

        val recorder = QueryRecorder()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        QuerySdkActivity.queryTransaction(host, PaymentSDKQueryConfiguration(SERVER_KEY, longKey, "SA", PROFILE_ID, tranRef), recorder)
        Robolectric.buildActivity(QuerySdkActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        waitUntil { recorder.result != null || recorder.error != null }
        assertEquals(tranRef, recorder.result!!.tranRef)
    }
}
