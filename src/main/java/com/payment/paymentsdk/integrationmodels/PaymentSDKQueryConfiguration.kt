package com.payment.paymentsdk.integrationmodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Configuration required for querying a previous transaction status.
 * All five fields are required non-null strings. Parcelable lets the configuration travel in
 * Intent extras.
 */
@Parcelize
data class PaymentSDKQueryConfiguration(
    var serverKey: String,
    var clientKey: String,
    var merchantCountryCode: String,
    var profileID: String,
    var transactionReference: String,
) : Parcelable
