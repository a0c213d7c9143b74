/*
 * Bundles three card-approval settings into a data class, with @Parcelize generating the
 * Parcelable code so it can be passed in a Bundle or Intent.
 */
package com.payment.paymentsdk.integrationmodels

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentSdkCardApproval(val validationUrl : String, val binLength : Int, val blockIfNoResponse : Boolean) : Parcelable
