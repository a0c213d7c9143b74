/*
 * Lists the language codes AR, EN, FR, TR, UR and DEFAULT as a Parcelable enum.
 */
package com.payment.paymentsdk.integrationmodels

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
enum class PaymentSdkLanguageCode : Parcelable {
    AR,
    EN,
    FR,
    TR,
    UR,
    DEFAULT
}
