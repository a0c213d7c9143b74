/*
 * Covers billing and shipping details both through the card screen and through
 * BillingShippingValidator on its own. The screen tests fill fields and tap pay, then read either
 * the visible error text or the customer_details of the gateway's last request. The validator test
 * starts from a passing Saudi address and changes one field at a time.
 */
package com.payment.paymentsdk

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.payment.paymentsdk.creditcard.view.CountrySelectionSheet
import com.payment.paymentsdk.helper.utilities.CountryUtils
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkShippingDetails
import com.payment.paymentsdk.sharedclasses.sealed.ValidationEvent
import com.payment.paymentsdk.sharedclasses.validator.BillingShippingValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BillingShippingTest : PaymentTestSupport() {

    /**
     * Each form field is a container view, and its EditText and error TextView carry the same
     * child ids in every field, so they are looked up inside the container.
     */
    private fun FragmentActivity.field(id: Int) = findViewById<View>(id)
    private fun FragmentActivity.input(id: Int) = field(id).findViewById<EditText>(R.id.payment_sdk_tiet_input_field)
    /**
     * A hidden error view yields null, so comparing the result with a message also proves that the
     * error is shown.
     */
    private fun FragmentActivity.error(id: Int) =
        field(id).findViewById<TextView>(R.id.payment_sdk_tv_input_field_error).takeIf { it.isShown }?.text?.toString()

    /**
     * Parses the JSON of the last payment request the gateway received and returns its
     * customer_details object.
     */
    private fun lastCustomer() =
        JsonParser.parseString(gateway.lastPaymentRequest).asJsonObject.getAsJsonObject("customer_details")

    @Test
    fun missingOrInvalidFieldShowsItsErrorAndBlocksThePayment() {
        // Billing has a malformed email and shipping has an empty city, with every other field
        // valid, so the first tap must fail on just those two fields.
        val activity = startCard(config().copy(
            showBillingInfo = true, showShippingInfo = true, forceShippingInfoValidation = true,
            billingDetails = PaymentSdkBillingDetails("Riyadh", "SA", "jane@", "Jane Doe", "+966500000000", "Riyadh", "King Fahd Rd 1", "12211"),
            shippingDetails = PaymentSdkShippingDetails("", "SA", "jane@example.com", "Jane Doe", "+966500000000", "Riyadh", "King Fahd Rd 1", "12211"),
        ))
        activity.typeCard(VISA)
        activity.tapPay()
        assertEquals(activity.getString(R.string.payment_sdk_error_invalid_billing_email), activity.error(R.id.pet_billing_email))
        assertEquals(activity.getString(R.string.payment_sdk_error_empty_shipping_city), activity.error(R.id.pet_shipping_city))

        activity.input(R.id.pet_billing_email).setText("jane@example.com")
        activity.input(R.id.pet_shipping_city).setText("Jeddah")
        activity.tapPay()
        waitUntil { payment.ended }
        // Only the second tap reached the gateway.
        assertEquals(1, gateway.requests.count { it.first == "payment/request" })
        assertTrue(payment.details!!.isSuccess!!)
    }

    private fun FragmentActivity.chooseCountry(fieldId: Int, name: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the field takes one tap a second
        input(fieldId).performClick()
        idle()
        // The sheet is a child of the only top-level fragment; single() fails unless there is
        // exactly one of each.
        val sheet = supportFragmentManager.fragments.single().childFragmentManager.fragments
            .filterIsInstance<CountrySelectionSheet>().single()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.payment_sdk_recyclerView)
        // Relies on the sheet listing names in getCountries() order. Scrolling attaches the row,
        // which matters because getChildAt only reaches attached children.
        list.scrollToPosition(CountryUtils.getCountries().indexOf(name))
        idle()
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(android.R.id.text1).text == name }.performClick()
        idle()
    }

    @Test
    fun countryChosenInTheSheetSetsItAndTheZipFollowsItsRule() {
        // The US is in none of CountryUtils' zip lists, so its empty zip is required and blocks
        // the first tap.
        val activity = startCard(config().copy(showBillingInfo = true,
            billingDetails = PaymentSdkBillingDetails("Austin", "US", "jane@example.com", "Jane Doe", "+15125550000", "TX", "1 Main St", "")))
        activity.typeCard(VISA)
        activity.tapPay()
        assertEquals(activity.getString(R.string.payment_sdk_error_empty_billing_zip_code), activity.error(R.id.pet_billing_zip))

        activity.chooseCountry(R.id.pet_billing_country, "United Arab Emirates")
        assertEquals("United Arab Emirates", activity.input(R.id.pet_billing_country).text.toString())
        assertEquals(View.GONE, activity.field(R.id.pet_billing_zip).visibility)

        activity.chooseCountry(R.id.pet_billing_country, "Gibraltar")
        assertEquals("GX11 1AA", activity.input(R.id.pet_billing_zip).text.toString())
        activity.tapPay()
        waitUntil { payment.ended }
        // The request carries the ISO code, while the field shows the display name.
        assertEquals("GI", lastCustomer().get("country").asString)
        assertEquals("GX11 1AA", lastCustomer().get("zip").asString)
    }

    /** The event each details raise through the real validator, or null when they pass. */
    private fun check(details: PaymentSdkBillingDetails?, shipping: Boolean = false, requireName: Boolean = false): ValidationEvent? {
        // No observer is attached; the event is read back from value right after isValid returns.
        val events = MutableLiveData<ValidationEvent>()
        val valid = BillingShippingValidator(details, shipping).isValid(events, requireName)
        return if (valid) null else events.value
    }

    /**
     * The defaults form a Saudi address with an empty zip and an empty name, and it passes billing
     * checks because SA is zip-optional.
     */
    private fun details(country: String = "SA", zip: String = "", email: String = "jane@example.com", name: String = "") =
        PaymentSdkBillingDetails("City", country, email, name, "+966500000000", "State", "Street 1", zip)

    /**
     * Checks the event's class and its isEmpty flag. For any class outside the four listed, the
     * flag is null and the second assert fails.
     */
    private fun assertError(expected: Class<*>, empty: Boolean, event: ValidationEvent?) {
        assertEquals(expected, event?.javaClass)
        val flag = when (event) {
            is ValidationEvent.CountryError -> event.isEmpty
            is ValidationEvent.ZipError -> event.isEmpty
            is ValidationEvent.EmailError -> event.isEmpty
            is ValidationEvent.NameError -> event.isEmpty
            else -> null
        }
        assertEquals(empty, flag)
    }

    @Test
    fun validatorFieldAndZipRules() {
        assertEquals(null, check(details()))                       // zip-optional (SA)
        assertEquals(null, check(details(country = "AE")))         // zip-exempt
        assertEquals(null, check(details(country = "GI", zip = "GX11 1AA")))
        // A fixed-zip country rejects any other zip, so the error reports a wrong value, not an
        // empty one.
        assertError(ValidationEvent.ZipError::class.java, false, check(details(country = "GI", zip = "12345")))
        // A country in no list requires a zip, so the empty default raises ZipError with isEmpty
        // true.
        assertError(ValidationEvent.ZipError::class.java, true, check(details(country = "US")))
        assertEquals(null, check(details(country = "US", zip = "73301")))
        // An empty country code counts as missing, while an unknown code such as XX counts as
        // rejected.
        assertError(ValidationEvent.CountryError::class.java, true, check(details(country = "", zip = "1")))
        assertError(ValidationEvent.CountryError::class.java, false, check(details(country = "XX", zip = "1")))
        // An empty email counts as missing, while jane@example is rejected as malformed.
        assertError(ValidationEvent.EmailError::class.java, true, check(details(email = "")))
        assertError(ValidationEvent.EmailError::class.java, false, check(details(email = "jane@example")))
        // An empty name fails billing only when requireName is set, but it fails shipping without
        // that flag; a filled name then passes.
        assertError(ValidationEvent.NameError::class.java, true, check(details(), requireName = true))
        assertError(ValidationEvent.NameError::class.java, true, check(details(), shipping = true))
        assertEquals(null, check(details(name = "Jane"), shipping = true))
        assertEquals(ValidationEvent.MissingDetails, check(null))
    }
}
