/*
 * Shared base for the SDK's Robolectric tests. Each test gets a fresh local gateway, whose URL is
 * published through a system property, and a PaymentRecorder for the payment callbacks. Helpers
 * start the SDK the way a merchant app would: a host activity calls the SDK's static start method,
 * and the intent it sent is used to build the SDK activity. Payment and query requests run off the
 * main thread, so tests wait with waitUntil, which keeps idling the main looper until a recorder
 * holds a result.
 */
package com.payment.paymentsdk

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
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
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the gateway stand-in for each test and drives the SDK from its entry points as a merchant
 * app and a payer would.
 */
abstract class PaymentTestSupport {
    lateinit var gateway: GatewayStandIn
    val payment = PaymentRecorder()

    @Before
    fun startGateway() {
        // Started with the same profile and keys that config() and query() send, so requests built
        // from them match what the gateway expects.
        gateway = GatewayStandIn(PROFILE_ID, SERVER_KEY, CLIENT_KEY).start()
        // Set before any activity starts, so everything in the test sees this run's gateway
        // address.
        System.setProperty("paymentsdk.gateway.url", gateway.url)
    }

    @After
    fun stopGateway() = gateway.shutdown()

    class PaymentRecorder : CallbackPaymentInterface {
        var details: PaymentSdkTransactionDetails? = null
        var error: PaymentSdkError? = null
        var cancelled = false
        // True once any callback has fired; waitUntil polls it to know the payment is over,
        // whether it succeeded, failed or was cancelled.
        val ended get() = details != null || error != null || cancelled

        override fun onError(error: PaymentSdkError) { this.error = error }
        override fun onPaymentFinish(paymentSdkTransactionDetails: PaymentSdkTransactionDetails) {
            details = paymentSdkTransactionDetails
        }
        override fun onPaymentCancel() { cancelled = true }
    }

    /**
     * A config that passes PaymentConfigValidator; tests copy it and change one field at a time.
     */
    fun config() = PaymentSdkConfigurationDetails(
        profileId = PROFILE_ID, serverKey = SERVER_KEY, clientKey = CLIENT_KEY, cartId = "cart-1",
        currencyCode = "SAR", cartDescription = "Order 1", amount = 20.5, merchantCountry = "SA",
        billingDetails = PaymentSdkBillingDetails("Riyadh", "SA", "jane@example.com", "Jane Doe", "+966500000000", "Riyadh", "King Fahd Rd 1", "12211")
    )

    /**
     * Calls start from a plain merchant activity, then launches the intent that start sent.
     */
    fun launch(theme: Int = 0, start: (Activity) -> Unit): FragmentActivity = launchController(theme, start).get()

    /**
     * Returns the controller rather than the activity, so a test can recreate the activity.
     */
    fun launchController(theme: Int = 0, start: (Activity) -> Unit): ActivityController<PaymentSdkActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        // The start call only records an intent on the host; nextStartedActivity takes that intent
        // so the SDK activity is built from it as the system would build it.
        val intent = shadowOf(host).nextStartedActivity
        val controller = Robolectric.buildActivity(PaymentSdkActivity::class.java, intent)
        // The theme has to be set before setup runs onCreate, or the views would already be
        // inflated with the default theme.
        if (theme != 0) controller.get().setTheme(theme)
        controller.setup()
        // Runs the work posted during creation, so the screen is complete when the caller receives
        // it.
        idle()
        return controller
    }

    fun startCard(config: PaymentSdkConfigurationDetails = config(), theme: Int = 0) =
        launch(theme) { PaymentSdkActivity.startCardPayment(it, config, payment) }

    /**
     * Runs every main-looper task that is due; callbacks posted from other threads run only when
     * this is called.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the main looper until the condition holds, while the SDK's calls run on OkHttp's threads.
     */
    fun waitUntil(condition: () -> Boolean) {
        // Allows 15 seconds before failing; each round idles the main looper and then sleeps 10 ms
        // so the network threads can progress.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out")
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * The default expiry 1299 is December 2099, far in the future, and the CVV 123 has three
     * digits.
     */
    fun FragmentActivity.typeCard(number: String, expiry: String = "1299", cvv: String = "123") {
        findViewById<EditText>(R.id.bt_card_form_card_number).setText(number)
        findViewById<EditText>(R.id.bt_card_form_expiration).setText(expiry)
        findViewById<EditText>(R.id.bt_card_form_cvv).setText(cvv)
    }

    fun FragmentActivity.tapPay() {
        // Idles after the click so the work it posts runs; gateway replies arrive later and still
        // need waitUntil.
        findViewById<android.view.View>(R.id.pt2_pay_button_id).performClick()
        idle()
    }

    /**
     * Completes the stand-in's 3-D Secure or payment page that the WebView shows, and hands the
     * address it is sent to back to the WebView, as the page would.
     */
    fun FragmentActivity.completePage() {
        waitUntil { findViewById<WebView>(R.id.payment_sdk_web_view) != null }
        val webView = findViewById<WebView>(R.id.payment_sdk_web_view)
        // Redirects are turned off so the page's Location header can be read instead of followed.
        val client = OkHttpClient.Builder().followRedirects(false).build()
        val page = shadowOf(webView).lastLoadedUrl
        // The page answers with a redirect, and its target is the address the page would navigate
        // to.
        val location = client.newCall(Request.Builder().url(page).build()).execute().use { it.header("Location")!! }
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, location)
    }

    class QueryRecorder : CallbackQueryInterface {
        var result: TransactionResponseBody? = null
        var error: PaymentSdkError? = null
        override fun onResult(transactionResponseBody: TransactionResponseBody) { result = transactionResponseBody }
        override fun onError(error: PaymentSdkError) { this.error = error }
        override fun onCancel() = Unit
    }

    /**
     * Uses the same host-activity pattern as launchController, but for QuerySdkActivity, and waits
     * until either callback fires before returning the recorder.
     */
    fun query(tranRef: String): QueryRecorder {
        val recorder = QueryRecorder()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        QuerySdkActivity.queryTransaction(
            host, PaymentSDKQueryConfiguration(SERVER_KEY, CLIENT_KEY, "SA", PROFILE_ID, tranRef), recorder
        )
        Robolectric.buildActivity(QuerySdkActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        waitUntil { recorder.result != null || recorder.error != null }
        return recorder
    }

    companion object {
        const val PROFILE_ID = "48521"
        const val SERVER_KEY = "SKJN-TEST-SERVER-KEY"
        /**
         * CLIENT_KEY is exactly 30 characters, which ClientKeyTest relies on when padding to 32;
         * VISA is treated as a valid card number throughout.
         */
        const val CLIENT_KEY = "CKTEST-CLIENT-KEY-30-CHARS-xyz"
        const val VISA = "4111111111111111"
    }
}
