/*
 * Parcelable holder for a masked card number and its card type.
 */
package com.payment.paymentsdk.save_cards.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentSDKSavedCardInfo(val maskedCard: String, val cardType: String) : Parcelable
