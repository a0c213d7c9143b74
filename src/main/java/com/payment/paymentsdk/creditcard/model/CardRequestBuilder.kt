/*
 * Assembles the card-payment TransactionRequestBody from the fixed configuration plus the values
 * entered on the form. Chained with-methods store card fields, device info and the token choice in
 * mutable fields. build combines them with the configuration into one request. Call order among
 * the with-methods does not matter, only that they come before build, and repeated builds reuse
 * the last values set.
 */
package com.payment.paymentsdk.creditcard.model

import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.customerDetails
import com.payment.paymentsdk.integrationmodels.toCardApproval
import com.payment.paymentsdk.integrationmodels.toCardDiscounts
import com.payment.paymentsdk.integrationmodels.toShippingDetails
import com.payment.paymentsdk.sharedclasses.model.request.CardDetails
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody

internal class CardRequestBuilder(private val configData: PaymentSdkConfigurationDetails) {
    /**
     * Unset fields stay empty strings. build turns an empty month or year into null but sends an
     * empty cvv or card number as it is.
     */
    private var cardNumber: String = ""
    private var expYear: String = ""
    private var expMonth: String = ""
    private var cvv: String = ""
    private var holderName: String = ""
    private var deviceInfo: PtDeviceInfo? = null
    private var tokenFormat: String? = null

    internal fun withHolderName(holderName: String) = apply { this.holderName = holderName }
    internal fun withCvv(cvv: String) = apply { this.cvv = cvv }
    internal fun withExpYear(expYear: String) = apply { this.expYear = expYear }
    internal fun withExpMonth(expMonth: String) = apply { this.expMonth = expMonth }
    internal fun withCardNumber(cardNumber: String) = apply { this.cardNumber = cardNumber }
    internal fun withDeviceInfo(value: PtDeviceInfo?) = apply { deviceInfo = value }
    /**
     * The token format is copied from the configuration only when requested; passing false clears
     * any earlier value.
     */
    internal fun withTokenFormat(shouldUseTokenFormat: Boolean) = apply { tokenFormat = if(shouldUseTokenFormat) configData.tokenFormat else null }

    /**
     * The year gets a "20" prefix, so "27" becomes 2027; a blank or non-numeric year becomes null,
     * and month "05" becomes 5. A saved masked card in the configuration replaces the pan, which
     * is then sent as null. framed is "ecom" when request3DS is set, otherwise the configured
     * transaction class, and tranClass is always null.
     */
    internal fun build() =
        TransactionRequestBody(
            configData.callback,
            card = CardDetails(
                cvv = cvv,
                expiryMonth = expMonth.toIntOrNull(),
                expiryYear = if (expYear.isBlank()) null else "20$expYear".toIntOrNull(),
                pan = if (configData.savedCardInfo?.maskedCard != null) null else cardNumber,
                maskedCard = configData.savedCardInfo?.maskedCard
            ),
            amount = configData.amount,
            currency = configData.currencyCode,
            cartDescription = configData.cartDescription,
            cartId = configData.cartId,
            customerDetails = configData.billingDetails?.let {
                // The billing name is used only when linkBillingNameWithCardHolderName is
                // explicitly false (null counts as linked) and the name is non-empty. Otherwise
                // the trimmed holder name is used, so "  Ann " becomes "Ann". Without billing
                // details, no customer details are sent.
                it.customerDetails(
                    ip = configData.customerIp,
                    nameOnCard = if (configData.linkBillingNameWithCardHolderName == false && !it.name.isNullOrEmpty()) it.name!! else holderName.trim()
                )
            },
            locale = configData.locale.toString(),
            profileId = configData.profileId,
            shippingDetails = configData.shippingDetails?.toShippingDetails(),
            framed = if (configData.request3DS) "ecom" else configData.transactionClass,
            tranType = configData.transactionType,
            tranClass = null,
            tokenFormat = tokenFormat,
            token = configData.token,
            deviceInfo = deviceInfo,
            digitalProduct = configData.digitalProduct,
            cardDiscounts = configData.cardDiscount?.map { config -> config.toCardDiscounts() },
            cardApproval = configData.cardApproval?.toCardApproval()
        )

}
