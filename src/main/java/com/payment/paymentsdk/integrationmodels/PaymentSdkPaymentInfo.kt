/*
 * Holds nullable text details of a payment: card scheme and type, description, method, and expiry
 * month and year.
 */
package com.payment.paymentsdk.integrationmodels

data class PaymentSdkPaymentInfo(
    val cardScheme : String?,
    val cardType : String?,
    val paymentDescription : String?,
    val payment_method : String?,
    val expiryMonth : String?,
    val expiryYear : String?
)
