/*
 * Fills a billing or shipping form from a BaseBillingShippingDetails object, writes the user's
 * edits back into it, toggles the form between expanded and collapsed, and shows errors on single
 * fields. Each field is looked up in paymentSdkEditTextsMap by FormField and cast to
 * PaytabsEditText, and a key with no entry is skipped. bindDetails is the main entry point: it
 * detaches the watchers from the previous bind, pushes the new values into the fields, then
 * attaches one FieldTextWatcher per field whose lambda writes the text back. Typing in a field
 * also clears its error, so an error set through showFieldError lasts only until the next edit.
 */
package com.payment.paymentsdk.creditcard.view.customs

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.payment.paymentsdk.R
import com.payment.paymentsdk.helper.extensions.debounce
import com.payment.paymentsdk.helper.extensions.hide
import com.payment.paymentsdk.helper.extensions.setDebouncedClickListener
import com.payment.paymentsdk.helper.extensions.show
import com.payment.paymentsdk.helper.utilities.CountryUtils
import com.payment.paymentsdk.sharedclasses.base.BaseBillingShippingDetails

/**
 * Binds billing and shipping form fields inside a billing layout.
 */
class BillingDetailsBinder(
    private val context: Context,
    private val mainLayout: ConstraintLayout,
    private val infoLayout: LinearLayout,
    private val tvInfo: TextView,
    private val ivArrow: ImageView,
    private val paymentSdkEditTextsMap: Map<FormField, *>,
    private val backgroundRes: Int,
) {
    private var billingDetails: BaseBillingShippingDetails? = null
    /**
     * Each watcher is kept with its field so the next bindDetails can detach it, and so an earlier
     * details object stops receiving edits.
     */
    private val fieldWatchers = mutableListOf<Pair<PaytabsEditText, TextWatcher>>()

    private fun setFieldText(text: String?, field: FormField) {
        (paymentSdkEditTextsMap[field] as PaytabsEditText?)?.editText?.setText(text)
    }

    /**
     * Each call adds another watcher; bindDetails removes those of the previous bind.
     */
    private fun addFieldListener(field: FormField, listener: (String) -> Unit) {
        val paytabsEditText = (paymentSdkEditTextsMap[field] as PaytabsEditText?) ?: return
        val watcher = FieldTextWatcher(listener, paytabsEditText)
        paytabsEditText.editText.addTextChangedListener(watcher)
        fieldWatchers.add(paytabsEditText to watcher)
    }

    /**
     * Expand and collapse set the same background and differ only in the info layout's visibility
     * and the arrow icon.
     */
    fun expand() {
        setBackgroundRes(backgroundRes)
        infoLayout.show()
        setArrowImage(R.drawable.ic_payment_sdk_icon_arrow_expanded)
    }

    fun collapse() {
        setBackgroundRes(backgroundRes)
        infoLayout.hide()
        setArrowImage(R.drawable.ic_payment_sdk_icon_arrow_collapsed)
    }

    fun showFieldError(field: FormField, messageRes: Int) {
        (paymentSdkEditTextsMap[field] as PaytabsEditText?)?.setError(context.getString(messageRes))
    }

    fun bindDetails(details: BaseBillingShippingDetails?) {
        billingDetails = details
        // The old watchers are removed before the fields are filled, and the new ones are added
        // only afterwards, so the setText calls below reach no watcher at all.
        fieldWatchers.forEach { (field, watcher) -> field.editText.removeTextChangedListener(watcher) }
        fieldWatchers.clear()

        // A null name from countryNameOf becomes an empty string, and that empty string is what
        // COUNTRY then shows.
        val countryName = CountryUtils.countryNameOf(details?.countryCode).orEmpty()
        updateZipForCountry(details?.countryCode, countryName)
        setFieldText(details?.city, FormField.CITY)
        setFieldText(details?.name, FormField.NAME)
        setFieldText(details?.email, FormField.EMAIL)
        setFieldText(details?.phone, FormField.PHONE)
        setFieldText(details?.addressLine, FormField.ADDRESS)
        setFieldText(details?.state, FormField.STATE)
        setFieldText(details?.zip, FormField.ZIP)

        // COUNTRY holds a display name, so its watcher maps the text back to a code before storing
        // it; with a null details, every lambda here does nothing.
        addFieldListener(FormField.COUNTRY) { value ->
            details?.countryCode = CountryUtils.getCountryCode(value)
        }
        addFieldListener(FormField.CITY) { value -> details?.city = value }
        addFieldListener(FormField.NAME) { value -> details?.name = value }
        addFieldListener(FormField.EMAIL) { value -> details?.email = value }
        addFieldListener(FormField.PHONE) { value -> details?.phone = value }
        addFieldListener(FormField.ADDRESS) { value -> details?.addressLine = value }
        addFieldListener(FormField.STATE) { value -> details?.state = value }
        addFieldListener(FormField.ZIP) { value -> details?.zip = value }
    }

    fun setCountryClickListener(onCountryClicked: () -> Unit) {
        val editText = (paymentSdkEditTextsMap[FormField.COUNTRY] as PaytabsEditText?)?.editText ?: return
        editText.setDebouncedClickListener {
            onCountryClicked()
            editText.debounce(1000L)
        }
    }

    fun updateZipForCountry(countryCode: String?, countryName: String) {
        // An invalid code returns early, leaving the ZIP field unchanged; COUNTRY gets the given
        // name, empty for an unknown code.
        if (!CountryUtils.isValidCountryCode(countryCode)) {
            setFieldText(countryName, FormField.COUNTRY)
            return
        }

        // The exempt list is checked first, so a code in both lists only hides ZIP without setting
        // a fixed value, and a code in neither list shows ZIP again after an earlier hide.
        val zipView = paymentSdkEditTextsMap[FormField.ZIP] as PaytabsEditText?
        when {
            countryCode in CountryUtils.getZipExemptCountries() -> zipView?.hide()
            CountryUtils.getFixedZipCodes()[countryCode] != null -> {
                // When this runs after bindDetails has attached the watchers, this setText fires
                // the ZIP watcher, so the fixed code is also stored in details.zip.
                zipView?.editText?.setText(CountryUtils.getFixedZipCodes()[countryCode])
                zipView?.hide()
            }
            else -> zipView?.show()
        }
        setFieldText(countryName, FormField.COUNTRY)
    }

    private fun setBackgroundRes(resId: Int) {
        mainLayout.background = ContextCompat.getDrawable(context, resId)
    }

    private fun setArrowImage(resId: Int) {
        ivArrow.setImageResource(resId)
    }

    private class FieldTextWatcher(
        private val listener: (String) -> Unit,
        private val editText: PaytabsEditText,
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) = Unit
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        /**
         * Each change passes the field's whole current text, not just the changed span.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            listener(s.toString())
            editText.setError(null)
        }
    }
}
