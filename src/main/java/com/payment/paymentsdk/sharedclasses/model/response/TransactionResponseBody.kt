package com.payment.paymentsdk.sharedclasses.model.response

import com.google.gson.annotations.SerializedName
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails

/**
 * The gateway's answer to a payment or a query. redirectUrl is set when the payer must first
 * complete a 3-D Secure or payment page.
 */
data class TransactionResponseBody(
    @SerializedName("tran_ref")
    val tranRef: String?,
    @SerializedName("tran_type")
    val tranType: String?,
    @SerializedName("cart_id")
    val cartId: String?,
    @SerializedName("cart_description")
    val cartDescription: String?,
    @SerializedName("cart_currency")
    val cartCurrency: String?,
    @SerializedName("cart_amount")
    val cartAmount: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("redirect_url")
    val redirectUrl: String?,
    @SerializedName("return")
    val returnUrl: String?,
    @SerializedName("payment_result")
    val paymentResult: PaymentResult?,
    @SerializedName("payment_info")
    val paymentInfo: PaymentInfo?
)

/**
 * A transaction succeeded when the gateway's response status is "A" (authorised).
 */
fun TransactionResponseBody.toPaymentSdkTransactionDetails() = PaymentSdkTransactionDetails(
    transactionReference = tranRef,
    transactionType = tranType,
    cartID = cartId,
    cartDescription = cartDescription,
    cartCurrency = cartCurrency,
    cartAmount = cartAmount,
    token = token,
    paymentResult = paymentResult,
    paymentInfo = paymentInfo?.toPaymentSdkPaymentInfo(),
    isSuccess = paymentResult?.responseStatus == "A"
)
