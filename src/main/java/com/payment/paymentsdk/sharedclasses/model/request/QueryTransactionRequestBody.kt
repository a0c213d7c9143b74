package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

/**
 * merchantTranRef carries the profile id that the transaction was made under.
 */
data class QueryTransactionRequestBody(
    @SerializedName("profile_id")
    val merchantTranRef: String,
    @SerializedName("tran_ref")
    val tranRef: String
)
