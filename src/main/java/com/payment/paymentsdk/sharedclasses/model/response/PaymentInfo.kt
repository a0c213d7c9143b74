package com.payment.paymentsdk.sharedclasses.model.response

import com.google.gson.annotations.SerializedName

/**
 * The object which contains information about the payment method  used
 */
data class PaymentInfo(
   @SerializedName("card_scheme")
   val cardScheme: String?,
   @SerializedName("card_type")
   val cardType: String?,
   @SerializedName("payment_description")
   val paymentDescription: String?,
   @SerializedName("payment_method")
   val payment_method: String?,
   @SerializedName("expiryMonth")
   val expiryMonth: String?,
   @SerializedName("expiryYear")
   val expiryYear: String?,
)
