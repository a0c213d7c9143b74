package com.payment.paymentsdk.integrationmodels

import android.os.Parcelable
import com.payment.paymentsdk.sharedclasses.base.BaseBillingShippingDetails
import kotlinx.parcelize.Parcelize

/**
 * The twin of PaymentSdkBillingDetails for the shipping address.
 */
@Parcelize
data class PaymentSdkShippingDetails(
    override var city: String? = "",
    override var countryCode: String? = "",
    override var email: String? = "",
    override var name: String? = "",
    override var phone: String? = "",
    override var state: String? = "",
    override var addressLine: String? = "",
    override var zip: String? = ""
) : BaseBillingShippingDetails(), Parcelable
