/*
 * Tracks the brand of the number as it is typed and shows it in the field's icons. After each text
 * change the digits are read again and CardBrand.forNumber is asked again. Only a different brand
 * goes through the cardBrand setter, which redraws the icons and notifies onBrandChanged; setIcon
 * drives the same setter from a name.
 */
package com.payment.paymentsdk.creditcard.view.cardform.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.view.cardform.utils.CardBrand

/**
 * Card number field. The brand icon is the left compound drawable and the scan icon the right one,
 * unless scanning is hidden. Spaces and any other non-digits are ignored when reading the number.
 */
class CardEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /** Follows the typed digits; setIcon sets it from a card type name instead. */
    var cardBrand = CardBrand.UNKNOWN
        private set(value) {
            field = value
            updateIcons()
            onBrandChanged?.invoke(value)
        }

    /**
     * CardForm sets this to pass the brand on to the CVV field.
     */
    internal var onBrandChanged: ((CardBrand) -> Unit)? = null

    internal var isScanHidden = false
        set(value) {
            field = value
            updateIcons()
        }

    internal val number: String
        get() = text?.toString().orEmpty().filter { it.isDigit() }

    val isValid: Boolean
        get() = cardBrand.isValid(number)

    /**
     * The property initializers above run first and assign their fields without the setters, so
     * this call draws the initial UNKNOWN icon and the scan icon.
     */
    init {
        updateIcons()
        doAfterTextChanged {
            val brand = CardBrand.forNumber(number)
            if (brand != cardBrand) cardBrand = brand
        }
    }

    /** Shows the brand of a saved card's type name, e.g. "Visa" or "MasterCard". */
    fun setIcon(cardType: String) {
        cardBrand = CardBrand.forName(cardType)
    }

    private fun updateIcons() {
        // Left and right (not start and end): CreditCardFragment measures compoundDrawables[2].
        setCompoundDrawablesWithIntrinsicBounds(
            cardBrand.icon, 0, if (isScanHidden) 0 else R.drawable.card_form_scan, 0
        )
    }
}
