/*
 * Validates a CVV against the CVV length of the brand that CardForm assigns, and shows or clears
 * its own error when asked.
 */
package com.payment.paymentsdk.creditcard.view.cardform.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.view.cardform.utils.CardBrand

/**
 * CVV field; its valid length is the CVV length of the card number's brand, which CardForm passes
 * on as the number changes (3 until then).
 */
class CvvEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    internal var cardBrand = CardBrand.UNKNOWN

    /**
     * Needs the exact length and digits only: with AMEX, 1234 is valid and 123 is not. Changing
     * cardBrand does not refresh an error already shown until validate runs again.
     */
    val isValid: Boolean
        get() = text?.toString().orEmpty().let { cvv ->
            cvv.length == cardBrand.cvvLength && cvv.all { it.isDigit() }
        }

    /** Shows an error on the field when the CVV is invalid and clears it otherwise. */
    fun validate() {
        error = if (isValid) null else context.getString(R.string.card_form_error_cvv)
    }
}
