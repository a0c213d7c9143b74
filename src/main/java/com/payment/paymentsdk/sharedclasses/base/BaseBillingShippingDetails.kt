/*
 * Declares the address fields as abstract mutable properties, which the Parcelable billing and
 * shipping data classes override, so code typed to this base handles either one.
 */
package com.payment.paymentsdk.sharedclasses.base

/**
 * The address fields that billing and shipping details share, so one form and one validator serve
 * both.
 */
abstract class BaseBillingShippingDetails {
    abstract var city: String?
    abstract var countryCode: String?
    abstract var email: String?
    abstract var name: String?
    abstract var phone: String?
    abstract var state: String?
    abstract var addressLine: String?
    abstract var zip: String?
}
