package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName
import com.payment.paymentsdk.sharedclasses.model.shared.CustomerDetails
import com.payment.paymentsdk.sharedclasses.model.shared.ShippingDetails

/**
 * The payment request that the card, token, APM and Samsung Pay builders fill. Null fields are
 * left out of the JSON.
 */
data class TransactionRequestBody(
    @SerializedName("callback")
    val callback: String? = null,
    @SerializedName("card_details")
    val card: CardDetails? = null,
    @SerializedName("cart_amount")
    val amount: Double? = null,
    @SerializedName("cart_currency")
    val currency: String? = null,
    @SerializedName("cart_description")
    val cartDescription: String? = null,
    @SerializedName("cart_id")
    val cartId: String? = null,
    @SerializedName("customer_details")
    val customerDetails: CustomerDetails? = null,
    @SerializedName("shipping_details")
    val shippingDetails: ShippingDetails? = null,
    @SerializedName("paypage_lang")
    val locale: String? = null,
    @SerializedName("profile_id")
    val profileId: String? = null,
    @SerializedName("framed")
    val framed: String? = null,
    @SerializedName("tran_type")
    val tranType: String? = null,
    @SerializedName("tran_class")
    val tranClass: String? = null,
    @SerializedName("token_format")
    val tokenFormat: String? = null,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("tran_ref")
    val tranRef: String? = null,
    @SerializedName("device_info")
    val deviceInfo: PtDeviceInfo? = null,
    @SerializedName("digital_product")
    val digitalProduct: Boolean? = null,
    @SerializedName("card_discounts")
    val cardDiscounts: List<CardDiscounts>? = null,
    @SerializedName("card_approval")
    val cardApproval: CardApproval? = null,
    @SerializedName("skip_payment_page")
    val skipPaymentPage: Boolean? = null,
    @SerializedName("payment_methods")
    val paymentMethods: List<String>? = null,
    @SerializedName("samsung_pay_token")
    val samsungPayToken: String? = null
)
