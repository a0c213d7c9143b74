package com.payment.paymentsdk.save_cards.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * the class is a model of a saved card
 */
@Parcelize
data class SavedCard(
    /**
     * card token identifier for the card
     */
    val token:String,
    /**
     * card transaction Ref identifier for the transaction
     */
    val transactionRef:String,
    /**
     * card scheme e.g (visa, master card or Meza)
     */
    val scheme:String,
    /**
     * card type e.g (debit or credit)
     */
    val type:String,
    /**
     * card masked number
     */
    val noMasked:String
) : Parcelable {
    /**
     * Two cards are equal when token and masked number match. transactionRef, scheme and type are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SavedCard

        if (token != other.token) return false
        if (noMasked != other.noMasked) return false

        return true
    }

    /**
     * This uses the same two fields as equals, so equal cards hash alike. The result is 31 *
     * token.hashCode() + noMasked.hashCode().
     */
    override fun hashCode(): Int {
        var result = token.hashCode()
        result = 31 * result + noMasked.hashCode()
        return result
    }
}
