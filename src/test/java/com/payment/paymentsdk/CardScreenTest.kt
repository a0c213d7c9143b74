/*
 * Drives the card payment screen through Robolectric and checks four areas. The first is the
 * discount titles and the discounted amount as the card number changes. The second is the scan
 * icon at the end of the number field, and the third is the title, logo, footer and elevation
 * chosen by options, manifest metadata and theme. The screen tests start from
 * PaymentTestSupport.startCard, which launches the SDK activity against the local gateway. The
 * last test checks the card form's per-brand rules on a CardForm built on a plain activity, with
 * no payment involved.
 */
package com.payment.paymentsdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.getbouncer.cardscan.ui.ScannedCard
import com.getbouncer.cardscan.ui.f
import com.payment.paymentsdk.creditcard.view.DiscountTitlesSheet
import com.payment.paymentsdk.creditcard.view.cardform.view.CardForm
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.YearMonth
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class CardScreenTest : PaymentTestSupport() {

    /**
     * Runs after every test so that a scanned card set through f.b.cardInView never carries into
     * the next test, which would then find the scan already filled.
     */
    @After
    fun clearScanner() { f.b.cardInView = null }

    /**
     * Reads a TextView by id as a String, so assertions compare plain strings rather than
     * CharSequence instances.
     */
    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun discountTitlesSheetAndDiscountedAmount() {
        // Three discounts on an amount of 200.0: only the first two titles show on the screen, and
        // all three appear in the sheet opened by see-all.
        val activity = startCard(config().copy(amount = 200.0, cardDiscount = listOf(
            PaymentSdkCardDiscount(listOf("4111"), 10.0, "10% off Visa", true),
            PaymentSdkCardDiscount(listOf("5123", "411111"), 15.0, "15 SAR off", false),
            PaymentSdkCardDiscount(listOf("3782"), 5.0, "5% off Amex", true),
        )))
        assertEquals("10% off Visa", activity.text(R.id.payment_sdk_discount_title_1))
        assertEquals("15 SAR off", activity.text(R.id.payment_sdk_discount_title_2))

        activity.findViewById<View>(R.id.payment_sdk_discount_see_all).performClick()
        idle()
        // The sheet is a child fragment of the activity's single top-level fragment; single()
        // fails if either level holds more or fewer than one match.
        val sheet = activity.supportFragmentManager.fragments.single().childFragmentManager.fragments
            .filterIsInstance<DiscountTitlesSheet>().single()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.payment_sdk_recyclerView)
        // The RecyclerView's children are read in layout order, so the sheet keeps the order of
        // the cardDiscount list.
        assertEquals(listOf("10% off Visa", "15 SAR off", "5% off Amex"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() })

        val number = activity.findViewById<EditText>(R.id.bt_card_form_card_number)
        val original = activity.findViewById<TextView>(R.id.pt_tv_original_amount)
        number.setText(VISA) // "411111" is longer than "4111": 15 off
        // The fixed discount gives 200.0 − 15 = 185.0, shown with one decimal and the currency
        // code.
        assertEquals("185.0 SAR", activity.text(R.id.pt_tv_amount))
        // While a discount applies, the original amount stays visible with STRIKE_THRU_TEXT_FLAG
        // set in its paint flags.
        assertTrue(original.isShown && original.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("200.0 SAR", original.text.toString())
        number.setText("4111222233334444") // only "4111": 10 %
        // 10 % of 200.0 is 20, so 180.0.
        assertEquals("180.0 SAR", activity.text(R.id.pt_tv_amount))
        // This number matches none of the prefixes 4111, 5123, 411111 or 3782, so the full 200.0
        // is shown and the struck-through original is hidden.
        number.setText("5555555555554444")
        assertEquals("200.0 SAR", activity.text(R.id.pt_tv_amount))
        assertFalse(original.isShown)
    }

    /** The finger lifted on the card number field at [x], in the field's own coordinates. */
    private fun FragmentActivity.releaseOnCardNumber(x: (EditText) -> Float) {
        val field = requireViewById<EditText>(R.id.bt_card_form_card_number)
        // A lone ACTION_UP at the given x, vertically centred, is all that is sent; no ACTION_DOWN
        // precedes it.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x(field), field.height / 2f, 0))
        idle()
    }

    @Test
    fun scanIconFillsTheScannedCardOrToastsTheFailure() {
        val activity = startCard()
        // Releasing at the left edge, away from the icon, does nothing, so no toast has been shown
        // yet.
        activity.releaseOnCardNumber { 0f }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // The right-most pixel lies on the end icon; with no scanned card set, the scanner-failed
        // toast appears.
        activity.releaseOnCardNumber { it.width - 1f }
        assertEquals(activity.getString(R.string.payment_sdk_error_card_scanner_failed), ShadowToast.getTextOfLatestToast())

        // With a card in view, the same release fills the number, name and expiry; month 04 and
        // year 2031 show as 0431, which is the month followed by the year's last two digits.
        f.b.cardInView = ScannedCard(VISA, "JANE Q DOE", "04", "2031")
        activity.releaseOnCardNumber { it.width - 1f }
        assertEquals(VISA, activity.text(R.id.bt_card_form_card_number))
        assertEquals("JANE Q DOE", activity.text(R.id.bt_card_form_cardholder_name))
        assertEquals("0431", activity.text(R.id.bt_card_form_expiration))
    }

    @Test
    fun titleLogoAndFooterFollowTheOptions() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's mutable package info lets the test set manifest metadata at run time;
        // HidePTPoweredBy set to true hides the footer.
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        appInfo.metaData = Bundle().apply { putBoolean("HidePTPoweredBy", true) }
        // A solid red 4×4 bitmap, so sameAs can confirm that the logo view shows exactly this
        // bitmap.
        val logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        var activity = startCard(config().copy(screenTitle = "Jane's Shop", logoBitmap = logo))
        assertTrue(activity.findViewById<View>(R.id.payment_sdk_tv_title).isShown)
        assertEquals("Jane's Shop", activity.text(R.id.payment_sdk_tv_title))
        val logoView = activity.findViewById<ImageView>(R.id.pt_iv_logo)
        assertTrue(logoView.isShown && (logoView.drawable as BitmapDrawable).bitmap.sameAs(logo))
        assertFalse(activity.findViewById<View>(R.id.payment_sdk_rl_footer).isShown)

        // Without a custom theme, the title has a background and centred text, and the pay button
        // is raised.
        assertNotNull(activity.findViewById<View>(R.id.payment_sdk_tv_title).background)
        val horizontal = Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
        assertEquals(Gravity.CENTER_HORIZONTAL, activity.findViewById<TextView>(R.id.payment_sdk_tv_title).gravity and horizontal)
        assertTrue(activity.findViewById<View>(R.id.pt2_pay_button_id).elevation > 0f)

        // Clearing the metadata brings the footer back for the second launch.
        appInfo.metaData = null
        // The test theme is looked up by name and applied before setup; under it the title loses
        // its background and aligns to END, and the card container and pay button are flat.
        val theme = app.resources.getIdentifier("PaymentSdkTestTheme", "style", app.packageName)
        activity = startCard(config().copy(screenTitle = "Jane's Shop", showBillingInfo = true), theme)
        // No logoBitmap is passed this time, so the logo view stays hidden.
        assertFalse(activity.findViewById<View>(R.id.pt_iv_logo).isShown)
        assertTrue(activity.findViewById<View>(R.id.payment_sdk_rl_footer).isShown)
        val title = activity.findViewById<TextView>(R.id.payment_sdk_tv_title)
        assertNull(title.background)
        assertEquals(Gravity.END, title.gravity and horizontal)
        assertEquals(0f, activity.findViewById<View>(R.id.pt_cl_credit_card).elevation)
        assertEquals(0f, activity.findViewById<View>(R.id.pt2_pay_button_id).elevation)
        // showBillingInfo shows the billing fields, and under the test theme their labels are
        // GONE.
        val billing = activity.findViewById<View>(R.id.pet_billing_city)
        assertEquals(View.GONE, billing.findViewById<View>(R.id.payment_sdk_tv_input_field_label).visibility)
    }

    @Test
    fun cardFormChecksNumberExpiryAndCvvPerBrand() {
        // A bare Activity carrying the SDK theme is enough to host a CardForm; no payment is
        // started.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.PaymentSdkActivityTheme)
        // All three fields are required, so isValid reflects the number, expiry and CVV together.
        val form = CardForm(activity).setCardNumberRequired(true).setExpirationRequired(true).setCvvRequired(true)
        form.setup(activity)
        val mmyy = DateTimeFormatter.ofPattern("MMyy")
        // Expiry is typed as MMyy; the current month still counts as valid, while last month does
        // not.
        val now = YearMonth.now().format(mmyy)
        val lastMonth = YearMonth.now().minusMonths(1).format(mmyy)
        // Each call retypes all three fields, so no case carries input over from the one before.
        fun valid(number: String, cvv: String = "123", expiry: String = now): Boolean {
            form.cardEditText.setText(number)
            form.expirationDateEditText.setText(expiry)
            form.findViewById<EditText>(R.id.bt_card_form_cvv).setText(cvv)
            return form.isValid
        }
        assertTrue(valid(VISA))
        assertTrue(valid("4222222222222"))              // 13-digit Visa
        assertFalse(valid("4111111111111112"))          // check digit
        assertFalse(valid("411111111111116"))           // 15 digits: no Visa length
        assertTrue(valid("5555555555554444"))
        assertFalse(valid("555555555555442"))           // 15-digit Mastercard
        assertTrue(valid("378282246310005", "1234"))    // Amex: 15 digits, 4-digit CVV
        assertFalse(valid("378282246310005", "123"))
        assertFalse(valid(VISA, "1234"))
        assertFalse(valid(VISA, expiry = lastMonth))
        // Month 13 of next year is rejected even though the year lies in the future.
        assertFalse(valid(VISA, expiry = "13" + YearMonth.now().plusYears(1).format(DateTimeFormatter.ofPattern("yy"))))
    }
}
