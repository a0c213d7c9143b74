/*
 * Assembles a TransactionRequestBody from merchant configuration plus optional device info and
 * alternative payment method names. Callers chain withDeviceInfo and
 * withAlternativePaymentMethods, each of which returns the same builder, and then call build.
 * build copies fields from ptConfigData and converts billing, shipping, discount and approval
 * details with extension mappers. A later setter call overwrites an earlier one, and build reads
 * the current state each time it runs.
 */
package com.payment.paymentsdk.apms.model

import com.payment.paymentsdk.integrationmodels.PaymentSdkApms
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.customerDetails
import com.payment.paymentsdk.integrationmodels.getName
import com.payment.paymentsdk.integrationmodels.toCardApproval
import com.payment.paymentsdk.integrationmodels.toCardDiscounts
import com.payment.paymentsdk.integrationmodels.toShippingDetails
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody

class TransactionRequestBuilder(private val ptConfigData: PaymentSdkConfigurationDetails) {
    private var deviceInfo: PtDeviceInfo? = null
    /**
     * Starts as an empty list, so build sends an empty list when no methods were set; passing null
     * to withAlternativePaymentMethods replaces it with null.
     */
    private var alternativePaymentMethodNames: List<String>? = emptyList()

    fun withDeviceInfo(deviceInfo: PtDeviceInfo?) =
        apply { this.deviceInfo = deviceInfo }

    fun withAlternativePaymentMethods(
        list: List<PaymentSdkApms>?
    ) = apply {
        alternativePaymentMethodNames = list?.map { it.getName() }
    }

    /**
     * skipPaymentPage is always sent as null, customer details are built with a fixed IP string,
     * and nullable nested details stay null instead of being converted.
     */
    fun build(): TransactionRequestBody {
        return TransactionRequestBody(
            callback = ptConfigData.callback,
            skipPaymentPage = null,
            paymentMethods = alternativePaymentMethodNames,
            amount = ptConfigData.amount,
            currency = ptConfigData.currencyCode,
            cartDescription = ptConfigData.cartDescription,
            cartId = ptConfigData.cartId,
            customerDetails = ptConfigData.billingDetails?.customerDetails("255.255.255.255"),
            locale = ptConfigData.locale.toString(),
            profileId = ptConfigData.profileId,
            shippingDetails = ptConfigData.shippingDetails?.toShippingDetails(),
            tranClass = ptConfigData.transactionClass,
            tranType = ptConfigData.transactionType,
            deviceInfo = deviceInfo,
            cardDiscounts = ptConfigData.cardDiscount?.map { it.toCardDiscounts() },
            cardApproval = ptConfigData.cardApproval?.toCardApproval()
        )
    }
}
