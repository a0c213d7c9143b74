/*
 * Gson model for one card discount, where amount and percent are optional and default to null,
 * while cards and title are required strings.
 */
package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

data class CardDiscounts(
    @SerializedName("discount_amount")
    val discountAmount: Double? = null,
    @SerializedName("discount_percent")
    val discountPercent: Double? = null,
    @SerializedName("discount_cards")
    val discountCards: String,
    @SerializedName("discount_title")
    val discountTitle: String
)
