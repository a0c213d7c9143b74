/*
 * Builds the request body for a recurring transaction from fixed configuration and four values
 * supplied per call. Each with method stores its argument and returns the same builder, so calls
 * chain in any order and a later call overwrites an earlier one. Build reads whatever is stored at
 * that moment, and any value never set is sent as null.
 */
package com.payment.paymentsdk.tokenizationpayment.model

import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.toCardApproval
import com.payment.paymentsdk.integrationmodels.toCardDiscounts
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody

class TransactionRequestBuilder(
    private val configDetails: PaymentSdkConfigurationDetails,
) {
    /**
     * Each stays null until its setter runs and is copied into the body unchanged.
     */
    private var token: String? = null
    private var deviceInfo: PtDeviceInfo? = null
    private var tokenFormat: String? = null
    private var transactionReference: String? = null

    fun withToken(token: String?): TransactionRequestBuilder {
        this.token = token
        return this
    }

    fun withDeviceInfo(deviceInfo: PtDeviceInfo?): TransactionRequestBuilder {
        this.deviceInfo = deviceInfo
        return this
    }

    fun withTokenFormat(tokenFormat: String?): TransactionRequestBuilder {
        this.tokenFormat = tokenFormat
        return this
    }

    fun withTransactionReference(transactionReference: String?): TransactionRequestBuilder {
        this.transactionReference = transactionReference
        return this
    }
    /**
     * All fields except the four stored values come from configDetails. The class is fixed to
     * RECURRING and card is always null, so no card data is sent.
     */
    fun build(): TransactionRequestBody {
        return TransactionRequestBody(
            tranClass = "RECURRING",
            tranType = configDetails.transactionType,
            profileId = configDetails.profileId,
            cartId = configDetails.cartId,
            currency = configDetails.currencyCode,
            amount = configDetails.amount,
            cartDescription = configDetails.cartDescription,
            callback = configDetails.callback,
            token = token,
            locale = configDetails.locale.toString(),
            deviceInfo = deviceInfo,
            tokenFormat = tokenFormat,
            tranRef = transactionReference,
            card = null,
            cardDiscounts = configDetails.cardDiscount?.map {
                // A null cardDiscount list gives null cardDiscounts, not an empty list.
                it.toCardDiscounts()
            },
            cardApproval = configDetails.cardApproval?.toCardApproval()
        )
    }
}
