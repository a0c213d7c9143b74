/*
 * Checks a payment configuration and reports the first problem it finds as a ValidationResult, or
 * Valid when every check passes. validate runs an ordered chain of checks and stores the outcome.
 * getValidationResult runs validate only when nothing is stored yet, so later calls return the
 * stored result whatever flags they pass. Billing and shipping address checks go to two
 * BillingValidator instances. Card discounts are scanned twice: once to detect any fault and once
 * to pick the specific error.
 */
package com.payment.paymentsdk.sharedclasses.validator

import com.payment.paymentsdk.helper.utilities.CountryUtils
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import com.payment.paymentsdk.sharedclasses.sealed.ValidationResult

class PaymentSdkValidator(private val configuration: PaymentSdkConfigurationDetails?) {
    /**
     * Stays null until validate runs and then serves as the cached answer for getValidationResult.
     */
    private var validationResult: ValidationResult? = null
    private val billingValidator = BillingValidator(configuration?.billingDetails, isShippingUsed = false)
    private val shippingValidator = BillingValidator(configuration?.shippingDetails, isShippingUsed = true)

    fun validate(useAlternative: Boolean = false, isAlternativePaymentMethodsUsed: Boolean = false, isSavedCardsUsed: Boolean) {
        // The first matching branch wins, so a configuration missing both profile id and server
        // key yields only MissingProfileId. After the null branch, configuration is smart-cast to
        // non-null for every later branch.
        validationResult = when {
            (configuration == null) -> ValidationResult.MissingConfiguration
            isProfileIdMissing(configuration.profileId) -> ValidationResult.MissingProfileId
            isServerKeyMissing(configuration.serverKey) -> ValidationResult.MissingServerKey
            isClientKeyMissing(configuration.clientKey) -> ValidationResult.MissingClientKey
            isCartIdMissing(configuration.cartId) -> ValidationResult.MissingCartId
            isCartDescriptionMissing(configuration.cartDescription) -> ValidationResult.MissingCartDescription
            // The flag separates an absent code from a malformed one: null gives true, while "US"
            // gives false.
            isCurrencyCodeInvalid(configuration.currencyCode) -> ValidationResult.MissingCurrencyCode(configuration.currencyCode.isNullOrEmpty())
            isAmountZero(configuration.amount) -> ValidationResult.InvalidAmount
            isIpInvalid(configuration.customerIp) -> ValidationResult.InvalidCustomerIp
            isCountryInvalid(configuration.merchantCountry) -> ValidationResult.MissingMerchantCountry(configuration.merchantCountry.isNullOrEmpty())
            // Billing errors are reported only when the billing form is hidden, and the result is
            // whatever billingValidator.validate returns.
            isBillingInvalid(useAlternative) && configuration.showBillingInfo == false -> billingValidator.validate()
            // Shipping is checked only when forceShippingInfoValidation is exactly true; a null
            // value skips the check.
            isShippingInvalid() && configuration.showShippingInfo == false && configuration.forceShippingInfoValidation == true -> shippingValidator.validate()
            isAlternativePaymentMethodsUsed && configuration.alternativePaymentMethods.isNullOrEmpty() -> ValidationResult.MissingAlternativePaymentMethods
            // Fires when request3DS is true, the save-cards UI is off and savedCardInfo is null.
            isSavedCardMissing(configuration.savedCardInfo, configuration.request3DS, configuration.showSaveCardsUI, isSavedCardsUsed) ->
                ValidationResult.MissingSavedCardInfo
            isTokenMissing(configuration.token, configuration.request3DS, configuration.showSaveCardsUI, isSavedCardsUsed) ->
                ValidationResult.MissingToken
            // For detection a null amount is treated as 0.0, but the raw amount is passed on, and
            // resolveCardDiscountError returns Valid for a null amount.
            hasInvalidCardDiscount(configuration.cardDiscount, configuration.amount ?: 0.0) ->
                resolveCardDiscountError(configuration.cardDiscount, configuration.amount)
            else -> ValidationResult.Valid
        }
    }

    fun getValidationResult(isSavedCardsUsed: Boolean): ValidationResult? {
        // Only isSavedCardsUsed is forwarded, so useAlternative and
        // isAlternativePaymentMethodsUsed take their false defaults.
        if (validationResult == null) validate(isSavedCardsUsed = isSavedCardsUsed)
        return validationResult
    }

    private fun isProfileIdMissing(profileId: String?) = profileId.isNullOrEmpty()
    private fun isServerKeyMissing(serverKey: String?) = serverKey.isNullOrEmpty()
    private fun isClientKeyMissing(clientKey: String?) = clientKey.isNullOrEmpty()
    private fun isCartIdMissing(cartId: String?) = cartId.isNullOrEmpty()
    private fun isCartDescriptionMissing(cartDescription: String?) = cartDescription.isNullOrEmpty()
    /**
     * After the null-or-empty test, currency is smart-cast, so the length check must be exactly 3,
     * e.g. "USDT" is rejected.
     */
    private fun isCurrencyCodeInvalid(currency: String?) = currency.isNullOrEmpty() || currency.length != 3
    /**
     * Only an exact zero fails, so null and negative amounts pass this check.
     */
    private fun isAmountZero(amount: Double?) = amount == 0.0
    private fun isIpInvalid(value: String?): Boolean {
        val ipRegex = Regex("""^(?:[0-9]{1,3}\.){3}[0-9]{1,3}$""")
        // A missing IP is accepted; only a present, malformed one is rejected
        return value?.matches(ipRegex) == false
    }
    private fun isCountryInvalid(country: String?) = !CountryUtils.isValid(country)
    /**
     * With a non-empty token and request3DS not true, an invalid billing address is not reported.
     */
    private fun isBillingInvalid(useAlternative: Boolean) = !billingValidator.isValid(useAlternative = useAlternative) && isTokenInvalid()
    private fun isShippingInvalid() = !shippingValidator.isValid() && isTokenInvalid()
    private fun isTokenInvalid() = configuration?.token.isNullOrEmpty() || configuration?.request3DS == true

    private fun isSavedCardMissing(info: PaymentSDKSavedCardInfo?, isIntegration: Boolean, isSavedCardsUI: Boolean, isAlternative: Boolean)
            = !isSavedCardsUI && isIntegration && info == null

    private fun isTokenMissing(token: String?, isIntegration: Boolean, isSavedCardsUI: Boolean, isAlternative: Boolean)
            = !isSavedCardsUI && isIntegration && token == null

    private fun hasInvalidCardDiscount(discounts: List<PaymentSdkCardDiscount>?, amount: Double): Boolean {
        discounts?.takeIf { it.isNotEmpty() }?.forEach {
            if (hasInvalidDiscountCards(it.discountCards) ||
                isDiscountTitleBlank(it.discountTitle) ||
                isDiscountPercentageInvalid(it.isPercentage, it.discountValue) ||
                isDiscountValueInvalid(it, amount)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the same rule order as hasInvalidDiscountCards, so it reports the first failing rule of
     * the first failing discount. Percentage and fixed-value faults map to the same result.
     */
    private fun resolveCardDiscountError(discounts: List<PaymentSdkCardDiscount>?, amount: Double?): ValidationResult {
        if (discounts == null || amount == null) return ValidationResult.Valid
        for (it in discounts) {
            when {
                hasInvalidDiscountCards(it.discountCards) -> return ValidationResult.InvalidDiscountCards(true)
                isDiscountTitleBlank(it.discountTitle) -> return ValidationResult.InvalidDiscountTitle(true)
                isDiscountPercentageInvalid(it.isPercentage, it.discountValue) -> return ValidationResult.InvalidDiscountValue
                isDiscountValueInvalid(it, amount) -> return ValidationResult.InvalidDiscountValue
            }
        }
        return ValidationResult.Valid
    }

    /**
     * The list must be non-empty, and each entry must be non-blank and 4 to 10 characters long.
     */
    private fun hasInvalidDiscountCards(discountCards: List<String>) = discountCards.isEmpty() || discountCards.any { it.isBlank() || it.length < 4 || it.length > 10 }
    /**
     * A percentage must lie strictly between 0 and 100, so 100.0 is rejected.
     */
    private fun isDiscountPercentageInvalid(isPercentage: Boolean, discountValue: Double) = isPercentage && (discountValue <= 0.0 || discountValue >= 100.0)
    private fun isDiscountTitleBlank(discountTitle: String) = discountTitle.isBlank()
    /**
     * A fixed discount must be positive and below the amount: with amount 50, a value of 50 fails
     * and 49.99 passes.
     */
    private fun isDiscountValueInvalid(it: PaymentSdkCardDiscount, amount: Double) = !it.isPercentage && (it.discountValue >= amount || it.discountValue <= 0.0)
}
