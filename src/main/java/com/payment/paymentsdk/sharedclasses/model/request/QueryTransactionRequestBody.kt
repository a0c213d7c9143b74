/*
 * Both fields are required: the profile and the reference of the transaction to look up.
 */
package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

data class QueryTransactionRequestBody(
    @SerializedName("profile_id")
    val profileId: String,
    @SerializedName("tran_ref")
    val tranRef: String
)
