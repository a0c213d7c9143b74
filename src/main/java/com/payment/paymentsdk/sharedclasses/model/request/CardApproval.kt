/*
 * Gson model for card approval settings, whose properties map to the snake_case JSON keys
 * validation_url, bin_length and block_if_no_response.
 */
package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

data class CardApproval(
    @SerializedName("validation_url")
    val validationUrl: String,
    @SerializedName("bin_length")
    val binLength: Int,
    @SerializedName("block_if_no_response")
    val blockIfNoResponse: Boolean
)
