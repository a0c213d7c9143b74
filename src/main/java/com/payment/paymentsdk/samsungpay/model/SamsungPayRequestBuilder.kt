/*
 * Collects the Samsung Pay token and the device info through chainable setters, then copies them
 * into one TransactionRequestBody together with the configuration's cart, payer and transaction
 * settings. The configuration is read when build() runs, not when the builder is made, so later
 * changes to its fields still reach the request.
 */
package com.payment.paymentsdk.samsungpay.model

import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.customerDetails
import com.payment.paymentsdk.integrationmodels.toShippingDetails
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody

/**
 * Builds a Samsung Pay payment: the cart and payer from the configuration, and the Samsung Pay
 * token that pays for it.
 */
class SamsungPayRequestBuilder(private val configDetails: PaymentSdkConfigurationDetails) {
    private var samsungPayToken: String? = null
    private var deviceInfo: PtDeviceInfo? = null

    fun withSamsungPayToken(samsungPayToken: String?) = apply { this.samsungPayToken = samsungPayToken }

    fun withDeviceInfo(deviceInfo: PtDeviceInfo?) = apply { this.deviceInfo = deviceInfo }

    /**
     * Card, token and APM fields keep their defaults. The billing details become customer details
     * with customerIp added, and a setter that was never called leaves its field null.
     */
    fun build() = TransactionRequestBody(
        callback = configDetails.callback,
        amount = configDetails.amount,
        currency = configDetails.currencyCode,
        cartDescription = configDetails.cartDescription,
        cartId = configDetails.cartId,
        customerDetails = configDetails.billingDetails?.customerDetails(configDetails.customerIp),
        shippingDetails = configDetails.shippingDetails?.toShippingDetails(),
        locale = configDetails.locale.toString(),
        profileId = configDetails.profileId,
        tranType = configDetails.transactionType,
        tranClass = configDetails.transactionClass,
        deviceInfo = deviceInfo,
        samsungPayToken = samsungPayToken
    )
}
