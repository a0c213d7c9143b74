/*
 * Tests PaymentConfigValidator directly, without any activity. The config in valid passes every
 * rule. Each case breaks one rule and one checked later, so the expected label names the earlier
 * rule and pins down the order in which checks run. A passing config yields AllValid.
 */
package com.payment.paymentsdk

import com.payment.paymentsdk.integrationmodels.PaymentSdkApms
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState.CurrencyCodeState
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState.MerchantCountryState
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentConfigValidatorTest {
    private val valid = PaymentSdkConfigurationDetails(
        profileId = "1", serverKey = "S", clientKey = "C", cartId = "c", cartDescription = "d",
        currencyCode = "SAR", amount = 50.0, merchantCountry = "SA",
        billingDetails = PaymentSdkBillingDetails("Riyadh", "SA", "a@b.co", "Jane", "+966500000000", "Riyadh", "Rd 1", "12211")
    )

    /**
     * validate is called with false as its first argument and apms as its second, and the state is
     * read only after validation has run.
     */
    private fun stateOf(config: PaymentSdkConfigurationDetails?, apms: Boolean = false): ValidationState? =
        PaymentConfigValidator(config).apply { validate(false, apms) }.getValidationState()

    /** The label of an object state, or the class name and flag of a flagged one. */
    private fun label(state: ValidationState?) = when (state) {
        is CurrencyCodeState -> "CurrencyCode(${state.value})"
        is MerchantCountryState -> "MerchantCountry(${state.value})"
        is ValidationState.DiscountCardsState -> "DiscountCards"
        is ValidationState.DiscountTitleState -> "DiscountTitle"
        else -> state.toString()
    }

    /**
     * One discount on prefix 4111; each argument can be overridden to break a single discount
     * rule.
     */
    private fun discount(cards: List<String> = listOf("4111"), value: Double = 10.0, title: String = "t", percent: Boolean = true) =
        listOf(PaymentSdkCardDiscount(cards, value, title, percent))

    /** Each config fails one rule and a later one; the first is reported. */
    @Test
    fun checksRunInOrderAndReportTheFirstFailure() {
        val saved = PaymentSDKSavedCardInfo("4111 11## #### 1111", "Visa")
        val cases = listOf(
            null to "ObjectNull",
            valid.copy(profileId = "", serverKey = null) to "ProfileId",
            valid.copy(serverKey = null, clientKey = "") to "ServerKey",
            valid.copy(clientKey = null, cartId = null) to "ClientKey",
            valid.copy(cartId = "", cartDescription = null) to "CartId",
            valid.copy(cartDescription = null, currencyCode = null) to "CartDescription",
            valid.copy(currencyCode = null, amount = 0.0) to "CurrencyCode(true)",
            valid.copy(currencyCode = "") to "CurrencyCode(true)",
            valid.copy(currencyCode = "SA") to "CurrencyCode(false)",
            valid.copy(currencyCode = "SARR") to "CurrencyCode(false)",
            valid.copy(amount = 0.0, customerIp = "1.2.3") to "CartAmount",
            valid.copy(customerIp = "1.2.3", merchantCountry = null) to "CustomerIp",
            valid.copy(merchantCountry = null, billingDetails = null) to "MerchantCountry(true)",
            valid.copy(merchantCountry = "XX") to "MerchantCountry(false)",
            valid.copy(request3DS = true, token = "T", cardDiscount = discount(value = 100.0)) to "Request3DSWithSavedCardInfo",
            valid.copy(request3DS = true, savedCardInfo = saved, cardDiscount = discount(value = 100.0)) to "Request3DSWithToken",
            valid.copy(cardDiscount = discount(cards = emptyList(), title = "")) to "DiscountCards",
            valid.copy(cardDiscount = discount(cards = listOf("411"))) to "DiscountCards",
            valid.copy(cardDiscount = discount(title = " ", value = 0.0)) to "DiscountTitle",
            valid.copy(cardDiscount = discount(value = 100.0)) to "CardDiscountValue",
            valid.copy(cardDiscount = discount(value = 50.0, percent = false)) to "CardDiscountValue",
            valid.copy(cardDiscount = discount(value = 49.99, percent = false), customerIp = "10.0.0.1") to "AllValid",
        )
        cases.forEach { (config, expected) -> assertEquals(expected, label(stateOf(config))) }
        // With apms true, this config, which sets request3DS and lists no alternative methods,
        // fails as APMS; listing STC_PAY instead passes.
        assertEquals("APMS", label(stateOf(valid.copy(request3DS = true), apms = true)))
        assertEquals("AllValid", label(stateOf(valid.copy(alternativePaymentMethods = listOf(PaymentSdkApms.STC_PAY)), apms = true)))
    }
}
