// The merchant app's part of a card payment, run under Robolectric against the gateway stand-in:
// mvn -B test -Dtest=CardPaymentExample -Dsurefire.failIfNoSpecifiedTests=false
// Another card: -Dcard.number=... -Dcard.expiry=MMYY -Dcard.cvv=...
package com.payment.paymentsdk.example

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import com.payment.paymentsdk.PaymentSdkActivity
import com.payment.paymentsdk.QuerySdkActivity
import com.payment.paymentsdk.R
import com.payment.paymentsdk.integrationmodels.PaymentSDKQueryConfiguration
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails
import com.payment.paymentsdk.sharedclasses.interfaces.CallbackPaymentInterface
import com.payment.paymentsdk.sharedclasses.interfaces.CallbackQueryInterface
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.stubs.gateway.GatewayStandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Year

/**
 * Drives a card payment through PaymentSdkActivity, then queries its transaction reference with
 * QuerySdkActivity. The GatewayStandIn runs with 3-D Secure on, so the payment passes through the
 * WebView page.
 */
@RunWith(RobolectricTestRunner::class)
class CardPaymentExample {
    private val profileId = "48521"
    private val serverKey = "SKJN-TEST-SERVER-KEY"
    private val clientKey = "CKTEST-CLIENT-KEY-30-CHARS-xyz"
    /**
     * Every callback of both the payment and the query sets this, and waitUntilDone polls it. It
     * is reset before the query so that the second wait does not end at once.
     */
    private var done = false

    @Test
    fun payByCardThenQuery() {
        val gateway = GatewayStandIn(profileId, serverKey, clientKey, threeDSecure = true).start()
        // The gateway is started and its URL is published under this system property before any
        // SDK call; the finally block shuts it down whatever the outcome.
        System.setProperty("paymentsdk.gateway.url", gateway.url)
        try {
            val merchant = Robolectric.buildActivity(Activity::class.java).setup().get()
            val config = PaymentSdkConfigurationDetails(
                profileId = profileId, serverKey = serverKey, clientKey = clientKey, cartId = "cart-1",
                currencyCode = "SAR", cartDescription = "Order 1", amount = 20.5, merchantCountry = "SA",
                billingDetails = PaymentSdkBillingDetails("Riyadh", "SA", "jane@example.com", "Jane Doe", "+966500000000", "Riyadh", "King Fahd Rd 1", "12211")
            )
            var tranRef: String? = null
            PaymentSdkActivity.startCardPayment(merchant, config, object : CallbackPaymentInterface {
                override fun onPaymentFinish(paymentSdkTransactionDetails: PaymentSdkTransactionDetails) {
                    println("onPaymentFinish: $paymentSdkTransactionDetails")
                    tranRef = paymentSdkTransactionDetails.transactionReference
                    done = true
                }
                override fun onError(error: PaymentSdkError) { println("onError: $error"); done = true }
                override fun onPaymentCancel() { println("onPaymentCancel"); done = true }
            })
            // Robolectric records the intent that startCardPayment started instead of launching
            // it, so the SDK activity is built from that intent here. Idling the main looper then
            // lets its posted work run, such as the view-model observers that pick the card
            // screen.
            val sdk = Robolectric.buildActivity(PaymentSdkActivity::class.java, shadowOf(merchant).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()

            // The payer types the card and taps Pay.
            sdk.findViewById<EditText>(R.id.bt_card_form_card_number).setText(System.getProperty("card.number", "4111111111111111"))
            // The default expiry is month 12 of the year three years on, written as MMYY: the year
            // plus 3, modulo 100.
            sdk.findViewById<EditText>(R.id.bt_card_form_expiration).setText(System.getProperty("card.expiry", "12" + (Year.now().value + 3) % 100))
            sdk.findViewById<EditText>(R.id.bt_card_form_cvv).setText(System.getProperty("card.cvv", "123"))
            val pay = sdk.findViewById<android.view.View>(R.id.pt2_pay_button_id)
            pay.performClick()
            // A sent payment disables Pay until it is answered; a card the form refuses is not sent.
            if (pay.isEnabled) return println("The card form refused the card: check card.number, card.expiry (MMYY), card.cvv")

            // When the 3-D Secure page shows, the payer completes it; the page sends the WebView on.
            var pageDone = false
            // Each pass looks for the WebView of ThreeDsFragment. pageDone makes sure the page is
            // handled only once, although the step runs every 10 ms until a callback fires.
            waitUntilDone {
                val webView = sdk.findViewById<WebView>(R.id.payment_sdk_web_view)
                if (webView != null && !pageDone) {
                    pageDone = true
                    val page = shadowOf(webView).lastLoadedUrl
                    // Robolectric's WebView does not fetch pages, so the page is fetched here
                    // without following redirects. Its Location header, the URL the page sends the
                    // payer to, is read; the !! throws if the page sends no redirect.
                    val client = OkHttpClient.Builder().followRedirects(false).build()
                    val next = client.newCall(Request.Builder().url(page).build()).execute().use { it.header("Location")!! }
                    // Hands that URL to the fragment's WebViewClient as a navigating WebView
                    // would, which queries the transaction when the URL starts with the return
                    // URL.
                    @Suppress("DEPRECATION")
                    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, next)
                }
            }
            // Only onPaymentFinish sets a reference, so after an error or a cancel the query is
            // skipped.
            val ref = tranRef ?: return

            done = false
            QuerySdkActivity.queryTransaction(merchant, PaymentSDKQueryConfiguration(serverKey, clientKey, "SA", profileId, ref),
                object : CallbackQueryInterface {
                    override fun onResult(transactionResponseBody: TransactionResponseBody) { println("query: $transactionResponseBody"); done = true }
                    override fun onError(error: PaymentSdkError) { println("query error: $error"); done = true }
                    override fun onCancel() { println("query cancelled"); done = true }
                })
            // As with the payment, the started query activity is built from the recorded intent.
            // The empty step only keeps the looper running until a query callback sets done.
            Robolectric.buildActivity(QuerySdkActivity::class.java, shadowOf(merchant).nextStartedActivity).setup()
            waitUntilDone {}
        } finally {
            gateway.shutdown()
        }
    }

    /** Runs the main looper, and step, while the SDK's calls run on OkHttp's threads. */
    private fun waitUntilDone(step: () -> Unit) {
        // Gives up after 15 seconds: check throws IllegalStateException with the message no
        // answer.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done) {
            check(System.currentTimeMillis() < deadline) { "no answer" }
            // Idling runs main-thread work that the background calls posted, so results can reach
            // the callbacks; the short sleep leaves those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle()
            step()
            Thread.sleep(10)
        }
    }
}
