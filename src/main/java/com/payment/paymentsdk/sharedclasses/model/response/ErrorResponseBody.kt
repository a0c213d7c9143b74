package com.payment.paymentsdk.sharedclasses.model.response

import com.google.gson.annotations.SerializedName

/**
 * The type Error response body.
 * Data Class for Error Body. Sent in case of any error
 * @property code
 * @property msg
 * @property trace
 */
data class ErrorResponseBody(
   @SerializedName("code")
   val code: String,
   @SerializedName("message")
   val msg: String,
   @SerializedName("trace")
   val trace: String? = null,
)
