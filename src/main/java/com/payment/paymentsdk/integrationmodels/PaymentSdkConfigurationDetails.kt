package com.payment.paymentsdk.integrationmodels

import android.graphics.Bitmap
import android.os.Parcelable
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import kotlinx.parcelize.Parcelize

/**
 * Everything a payment needs: the merchant's keys and profile, the cart, the payer's details and
 * the screen options. Parcelable, so it travels in Intent extras and fragment arguments.
 */
@Parcelize
data class PaymentSdkConfigurationDetails(
    var profileId: String? = null,
    var serverKey: String? = null,
    var clientKey: String? = null,
    var transactionType: String? = "sale",
    var transactionClass: String? = "ecom",
    var cartId: String? = null,
    var currencyCode: String? = null,
    var cartDescription: String? = null,
    var amount: Double? = null,
    var locale: PaymentSdkLanguageCode? = PaymentSdkLanguageCode.DEFAULT,
    var screenTitle: String? = null,
    var billingDetails: PaymentSdkBillingDetails? = null,
    var shippingDetails: PaymentSdkShippingDetails? = null,
    var merchantCountry: String? = null,
    var showBillingInfo: Boolean? = false,
    var showShippingInfo: Boolean? = false,
    var forceShippingInfoValidation: Boolean? = false,
    var token: String? = null,
    var transactionReference: String? = null,
    var tokeniseType: PaymentSdkTokenise? = PaymentSdkTokenise.NONE,
    var tokenFormat: String? = null,
    var logoUrl: String? = null,
    var logoBitmap: Bitmap? = null,
    var hideCardScanner: Boolean = false,
    var linkBillingNameWithCardHolderName: Boolean? = true,
    var customerIp: String? = null,
    var alternativePaymentMethods: List<PaymentSdkApms>? = null,
    var request3DS: Boolean = false,
    var savedCardInfo: PaymentSDKSavedCardInfo? = null,
    var cardDiscount: List<PaymentSdkCardDiscount>? = null,
    var cardApproval: PaymentSdkCardApproval? = null,
    var callback: String? = null,
    var pluginName: String? = null,
    var pluginVersion: String? = null,
    var digitalProduct: Boolean? = null,
    var samsungPayToken: String? = null
) : Parcelable
