@file:JvmName("PaymentSdkShippingDetailsKt")

package com.payment.paymentsdk.integrationmodels

import com.payment.paymentsdk.sharedclasses.model.shared.ShippingDetails

/**
 * Arguments are positional, so they must follow ShippingDetails' parameter order; no IP is sent.
 */
fun PaymentSdkShippingDetails.toShippingDetails() =
    ShippingDetails(
        city, countryCode, email, null, name, phone, state, addressLine, zip
    )
