package com.payment.paymentsdk.sharedclasses.model.shared

import com.google.gson.annotations.SerializedName

/**
 * Mirrors CustomerDetails field for field, with the same JSON keys. Every field is nullable and
 * defaults to null, so any subset of the address can be set or omitted.
 */
data class ShippingDetails(

    /**
     * City.
     */
    @SerializedName("city")
    val city: String? = null,

    /**
     * Specify country details.
     */
    @SerializedName("country")
    val country: String? = null,

    /**
     * customer mail ID
     */
    @SerializedName("email")
    val email: String? = null,

    /**
     * customer IP
     */
    @SerializedName("ip")
    val ip: String? = null,

    /**
     * Name of the customer.
     */
    @SerializedName("name")
    val name: String? = null,

    /**
     * Mobile number of the customer.
     */
    @SerializedName("phone")
    val phone: String? = null,

    /**
     * State detailed information.
     */
    @SerializedName("state")
    val state: String? = null,

    /**
     * Street address.
     */
    @SerializedName("street1")
    val street1: String? = null,

    @SerializedName("zip")
    val zip: String? = null
)
