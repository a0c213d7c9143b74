/*
 * Maps billing details to a CustomerDetails and adds an IP address.
 */
@file:JvmName("PaymentSdkBillingDetailsKt")

package com.payment.paymentsdk.integrationmodels

import com.payment.paymentsdk.sharedclasses.model.shared.CustomerDetails

/**
 * An omitted nameOnCard falls back to the billing name; the arguments are passed by position.
 */
fun PaymentSdkBillingDetails.customerDetails(ip: String? , nameOnCard: String? = name) =
    CustomerDetails(
        city, countryCode, email, ip, nameOnCard, phone, state, addressLine, zip
    )
