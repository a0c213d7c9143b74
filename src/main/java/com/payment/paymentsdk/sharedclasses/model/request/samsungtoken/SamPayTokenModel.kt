/*
 * Gson model of the Samsung Pay credential, with a nested 3DS object of type, version and data.
 * Every field is nullable, since any of them may be absent.
 */
package com.payment.paymentsdk.sharedclasses.model.request.samsungtoken

import com.google.gson.annotations.SerializedName

/**
 * The Samsung Pay payment credential handed to the SDK as JSON.
 */
data class SamPayTokenModel(
    @SerializedName("method")
    val method: String?,
    @SerializedName("3DS")
    val threeDS: ThreeDS?
) {
    data class ThreeDS(
        @SerializedName("type")
        val type: String?,
        @SerializedName("version")
        val version: String?,
        @SerializedName("data")
        val data: String?
    )
}
