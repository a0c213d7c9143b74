/*
 * Holds one card discount as a Parcelable: the cards it applies to, its value, its title, and a
 * flag that decides how the value is sent.
 */
package com.payment.paymentsdk.integrationmodels

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentSdkCardDiscount(val discountCards : List<String>, val discountValue : Double,
                             val discountTitle : String, val isPercentage: Boolean): Parcelable
