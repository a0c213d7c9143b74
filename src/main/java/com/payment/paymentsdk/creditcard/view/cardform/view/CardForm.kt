/*
 * Collects card details in one inflated layout and validates only the fields the caller marked as
 * required. The chaining setters record the required flags and the display option. setup applies
 * them by hiding the fields that are not needed, and isValid later checks the same flags. The
 * number field's brand sets the CVV field's expected length, and every number change reaches the
 * listener as digits only.
 */
package com.payment.paymentsdk.creditcard.view.cardform.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.widget.doAfterTextChanged
import com.payment.paymentsdk.R
import java.util.Calendar

/**
 * Card number, expiry (MM/YY, typed as digits with or without the slash), CVV and card holder name.
 * Configure with the setters, then call setup; only the required fields are shown and validated.
 */
class CardForm : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * This init block must stay above the findViewById properties: initializers run in declaration
     * order, and the views exist only after inflation.
     */
    init {
        orientation = VERTICAL
        inflate(context, R.layout.payment_sdk_card_form, this)
    }

    val cardEditText: CardEditText = findViewById(R.id.bt_card_form_card_number)
    val expirationDateEditText: EditText = findViewById(R.id.bt_card_form_expiration)
    val cardholderNameEditText: EditText = findViewById(R.id.bt_card_form_cardholder_name)
    private val cvvEditText: CvvEditText = findViewById(R.id.bt_card_form_cvv)

    private var cardNumberRequired = false
    private var expirationRequired = false
    private var cvvRequired = false
    private var displayOption = 0
    private var onCardNumberChanged: ((String) -> Unit)? = null

    init {
        // Brand changes set the CVV field's expected length; an AMEX number makes a 4-digit CVV
        // the valid one.
        cardEditText.onBrandChanged = { cvvEditText.cardBrand = it }
        cardEditText.doAfterTextChanged { onCardNumberChanged?.invoke(cardNumber) }
    }

    val cardNumber: String
        get() = cardEditText.number

    /** The first two expiry digits, e.g. "04". */
    val expirationMonth: String
        get() = expiryDigits.take(2)

    /** The two year digits after the month, e.g. "27". */
    val expirationYear: String
        get() = expiryDigits.drop(2).take(2)

    val cardholderName: String
        get() = cardholderNameEditText.text.toString()

    val cvv: String
        get() = cvvEditText.text?.toString().orEmpty()

    /** Checks the required fields, showing an error on each invalid one. */
    val isValid: Boolean
        get() {
            // Each check is stored before the results are combined, so every required field is
            // checked and marked even when an earlier one fails.
            val numberValid = !cardNumberRequired ||
                    cardEditText.showError(cardEditText.isValid, R.string.card_form_error_card_number)
            val expiryValid = !expirationRequired ||
                    expirationDateEditText.showError(isExpiryValid(), R.string.card_form_error_expiration)
            // validate only shows or clears the error; the CVV result is read again from isValid
            // below.
            if (cvvRequired) cvvEditText.validate()
            return numberValid && expiryValid && (!cvvRequired || cvvEditText.isValid)
        }

    fun setCardNumberRequired(required: Boolean) = apply { cardNumberRequired = required }

    fun setExpirationRequired(required: Boolean) = apply { expirationRequired = required }

    fun setCvvRequired(required: Boolean) = apply { cvvRequired = required }

    /** Card holder name field: 0 hides it, any other value shows it. It is never validated. */
    fun setDisplayOption(option: Int) = apply { displayOption = option }

    fun setCardScanHidden(hidden: Boolean) = apply { cardEditText.isScanHidden = hidden }

    /**
     * Shows the required fields and hides the others.
     */
    fun setup(activity: Activity) {
        // Visibility follows the same flags that isValid reads. A setter called after setup
        // changes validation but not visibility.
        cardEditText.visibility = visibleIf(cardNumberRequired)
        findViewById<View>(R.id.cardExpirationLayout).visibility = visibleIf(expirationRequired)
        cvvEditText.visibility = visibleIf(cvvRequired)
        findViewById<View>(R.id.cardHolderLayout).visibility = visibleIf(displayOption != 0)
    }

    /** Called with the card number's digits on each change. */
    fun setOnCardNumberChanged(listener: (String) -> Unit) {
        onCardNumberChanged = listener
    }

    private val expiryDigits: String
        get() = expirationDateEditText.text.toString().filter { it.isDigit() }

    /** Four digits, month 1 to 12, and not before the current month. */
    private fun isExpiryValid(): Boolean {
        // Slashes and other non-digits are already dropped, so 04/27 and 0427 both give four
        // digits; three or five digits fail.
        if (expiryDigits.length != 4) return false
        val month = expirationMonth.toInt()
        // The two year digits always count as 20YY. A card that expires in the current month is
        // still valid, one from the month before is not, and month 13 fails.
        val year = 2000 + expirationYear.toInt()
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        // Calendar months start at 0, hence the + 1.
        val thisMonth = now.get(Calendar.MONTH) + 1
        return month in 1..12 && (year > thisYear || year == thisYear && month >= thisMonth)
    }

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    private fun EditText.showError(valid: Boolean, @StringRes message: Int): Boolean {
        error = if (valid) null else context.getString(message)
        return valid
    }
}
