/*
 * Gson model for card data, where cvv is the only non-null property; expiry month, expiry year,
 * pan and masked card may be null.
 */
package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

data class CardDetails(
    @SerializedName("cvv")
    val cvv: String,
    @SerializedName("expiry_month")
    val expiryMonth: Int?,
    @SerializedName("expiry_year")
    val expiryYear: Int?,
    @SerializedName("pan")
    val pan: String?,
    @SerializedName("masked_card")
    val maskedCard: String?
)
