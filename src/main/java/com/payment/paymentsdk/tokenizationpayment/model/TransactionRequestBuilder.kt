package com.payment.paymentsdk.tokenizationpayment.model

import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.toCardApproval
import com.payment.paymentsdk.integrationmodels.toCardDiscounts
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import java.util.Locale

/**
 * Collects per-call values the configuration does not hold; any value never set is sent as null.
 */
class TransactionRequestBuilder(
    private val configDetails: PaymentSdkConfigurationDetails,
) {
    private var reference: String? = null
    private var deviceInfo: PtDeviceInfo? = null
    private var invoiceId: String? = null
    private var terminalId: String? = null

    /**
     * Each with* call overwrites the earlier value and null clears it; returning this allows
     * chaining.
     */
    fun withReference(reference: String?): TransactionRequestBuilder {
        this.reference = reference
        return this
    }

    fun withDeviceInfo(deviceInfo: PtDeviceInfo?): TransactionRequestBuilder {
        this.deviceInfo = deviceInfo
        return this
    }

    fun withInvoiceId(invoiceId: String?): TransactionRequestBuilder {
        this.invoiceId = invoiceId
        return this
    }

    fun withTerminalId(terminalId: String?): TransactionRequestBuilder {
        this.terminalId = terminalId
        return this
    }
    /**
     * Reads the configuration on every call, so changes made to it between builds show up in the
     * next body.
     */
    fun build(): TransactionRequestBody {
        val cartAmount = configDetails.amount
        val currencyIso = configDetails.currencyCode
        val cartId = configDetails.cartId
        val cartDescription = configDetails.cartDescription
        // The literal is already upper case, so this always yields "RECURRING" whatever the device
        // locale.
        val tokenizeType = "RECURRING".uppercase(Locale.getDefault())
        val transactionType = configDetails.transactionType
        val locale = configDetails.locale.toString()
        val profileId = configDetails.profileId
        val apiCallBack = configDetails.callback
        // A null discount list stays null instead of becoming empty; otherwise items map one to
        // one in order.
        val cardDiscounts = configDetails.cardDiscount?.map {
            it.toCardDiscounts()
        }
        val cardApproval = configDetails.cardApproval?.toCardApproval()
        return TransactionRequestBody(
            tranClass = tokenizeType,
            tranType = transactionType,
            profileId = profileId,
            cartId = cartId,
            currency = currencyIso,
            amount = cartAmount,
            cartDescription = cartDescription,
            callback = apiCallBack,
            token = reference,
            locale = locale,
            deviceInfo = deviceInfo,
            tokenFormat = invoiceId,
            tranRef = terminalId,
            card = null,
            cardDiscounts = cardDiscounts,
            cardApproval = cardApproval
        )
    }
}
