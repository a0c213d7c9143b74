package com.payment.paymentsdk.sharedclasses.model.response

import com.google.gson.annotations.SerializedName

/**
 * The result object containing response message, code and information as received from the gateway
 */
data class PaymentResult(
   @SerializedName("response_code")
   val responseCode: String?,
   @SerializedName("response_message")
   val responseMessage: String?,
   @SerializedName("response_status")
   val responseStatus: String?,
   @SerializedName("transaction_time")
   val transactionTime: String?
)
