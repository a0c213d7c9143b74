// Stand-in for the card-scanning camera library (com.getbouncer.cardscan), which is not available
// here; a camera is a device. These are the results that f reports.
package com.getbouncer.cardscan.ui

/** A scan's result: [b] carries the card read, [c] means no card was read. */
sealed class h {
    class b(private val card: ScannedCard) : h() {
        fun a(): ScannedCard = card
    }

    object c : h()
}

/** A card as read by the scanner: expiry month e.g. "04", expiry year four digits e.g. "2027". */
class ScannedCard(
    private val number: String,
    private val holderName: String? = null,
    private val expiryMonth: String? = null,
    private val expiryYear: String? = null,
) {
    fun d(): String = number
    fun a(): String? = holderName
    fun b(): String? = expiryMonth
    fun c(): String? = expiryYear
}
