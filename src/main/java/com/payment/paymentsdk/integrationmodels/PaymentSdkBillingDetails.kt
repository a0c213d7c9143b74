/*
 * Holds a customer's billing contact and address as Parcelable data, with each field nullable and
 * defaulting to an empty string.
 */
package com.payment.paymentsdk.integrationmodels

import android.os.Parcelable
import com.payment.paymentsdk.sharedclasses.base.BaseBillingShippingDetails
import kotlinx.android.parcel.Parcelize

/**
 * Each property overrides a BaseBillingShippingDetails member, so code typed against the base
 * reads these values.
 */
@Parcelize
data class PaymentSdkBillingDetails(
    override var city: String? = "",
    override var countryCode: String? = "",
    override var email: String? = "",
    override var name: String? = "",
    override var phone: String? = "",
    override var state: String? = "",
    override var addressLine: String? = "",
    override var zip: String? = ""
) : BaseBillingShippingDetails(), Parcelable
