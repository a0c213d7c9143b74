/*
 * Identifies a card's brand from its leading digits or from a card-type name, and checks a number
 * against that brand's lengths and the Luhn check digit. Each brand also carries its CVV length
 * and icon, which CardEditText and CvvEditText read.
 */
package com.payment.paymentsdk.creditcard.view.cardform.utils

import androidx.annotation.DrawableRes
import com.payment.paymentsdk.R

/**
 * Card brands with the number prefixes (a regex matched at the start of the number), the valid
 * number lengths, the CVV length and the icon. Brands are tried in declaration order, so the local
 * schemes whose prefixes lie inside Visa's or Mastercard's ranges come first.
 */
enum class CardBrand(
    prefixes: String,
    private val lengths: List<Int>,
    val cvvLength: Int,
    @DrawableRes val icon: Int,
) {
    MADA(
        "440647|440795|446404|457865|468540|468541|468542|468543|417633|446393|409201|" +
                "455708|410621|455036|486094|486095|486096|504300|440533|489317|489318|" +
                "489319|445564|410685|431361|604906|521076|529415|535825|543357|434107|" +
                "588845|588848|588850|636120|9682",
        listOf(16), 3, R.drawable.card_form_mada
    ),
    MEEZA("507803|507808|507809|507810", listOf(16), 3, R.drawable.card_form_meeza),
    AMEX("3[47]", listOf(15), 4, R.drawable.card_form_amex),
    VISA("4", listOf(13, 16, 19), 3, R.drawable.card_form_visa),
    MASTERCARD("5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720", listOf(16), 3, R.drawable.card_form_mastercard),
    UNIONPAY("62|81", (16..19).toList(), 3, R.drawable.card_form_unionpay),
    JCB("352[89]|35[3-8]", (16..19).toList(), 3, R.drawable.card_form_jcb),
    DISCOVER("6011|64[4-9]|65", (16..19).toList(), 3, R.drawable.card_form_discover),
    UNKNOWN("", (12..19).toList(), 3, R.drawable.card_form_unknown);

    /**
     * The alternatives are grouped before ^ applies, so every one of them must match at the very
     * start: ^(3[47]) matches 371 but not 137.
     */
    private val prefixRegex = Regex("^($prefixes)")

    /** Digits only: the length is one of the brand's and the last digit is the Luhn check digit. */
    fun isValid(number: String): Boolean =
        number.length in lengths && number.all { it.isDigit() } && passesLuhn(number)

    /**
     * Walking from the right, every second digit is doubled, and 9 is taken off results above 9.
     * For 18, the reversed 81 gives 8 + 2 = 10, which divides by 10, so it passes.
     */
    private fun passesLuhn(number: String): Boolean =
        number.reversed().mapIndexed { i, c ->
            val digit = c - '0'
            if (i % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
        }.sum() % 10 == 0

    companion object {
        /** The brand whose prefix starts the digits, or UNKNOWN. */
        fun forNumber(number: String): CardBrand =
            values().firstOrNull { it != UNKNOWN && it.prefixRegex.containsMatchIn(number) } ?: UNKNOWN

        /** The brand of a card type name such as "Visa", "MasterCard" or "American Express". */
        fun forName(cardType: String): CardBrand {
            // Keeps letters only and upper-cases them. MasterCard becomes MASTERCARD and matches
            // an enum name; American Express becomes AMERICANEXPRESS and is caught by the prefix
            // check.
            val key = cardType.filter { it.isLetter() }.uppercase()
            if (key.startsWith("AMERICAN")) return AMEX
            return values().firstOrNull { it.name == key } ?: UNKNOWN
        }
    }
}
