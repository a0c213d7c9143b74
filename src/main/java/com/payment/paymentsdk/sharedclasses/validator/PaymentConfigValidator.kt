/*
 * Checks a payment configuration against a fixed sequence of rules and stores a ValidationState
 * for the first rule that fails, or AllValidState if every rule passes. validate runs the
 * sequence, and getValidationState runs it with default flags only when no state is stored yet.
 * Billing and shipping checks go to two BillingShippingValidator instances built at construction,
 * and their validationError becomes the stored state. Card discounts are checked twice: first with
 * a yes/no pass, then with a pass that picks the specific error state.
 */
package com.payment.paymentsdk.sharedclasses.validator

import com.payment.paymentsdk.helper.utilities.CountryUtils
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.save_cards.entities.PaymentSDKSavedCardInfo
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState

class PaymentConfigValidator(private val configurationDetails: PaymentSdkConfigurationDetails?) {

    /**
     * Stays null until validate runs. getValidationState uses that null to trigger a default
     * validation, and each validate call overwrites the stored state.
     */
    private var validationState: ValidationState? = null

    private val billingValidator = BillingShippingValidator(configurationDetails?.billingDetails, false)
    private val shippingValidator = BillingShippingValidator(configurationDetails?.shippingDetails, true)

    private fun isMerchantCountryInvalid(merchantCountryCode: String?) = !CountryUtils.isValidCountryCode(merchantCountryCode)

    private fun isInvalidIp(customerIP: String?): Boolean {
        // Only the shape is checked: four dot-separated groups of one to three digits. A null IP
        // counts as valid.
        val ipRegex = Regex("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$")
        return customerIP != null && !customerIP.matchesRegex(ipRegex)
    }

    private fun String.matchesRegex(regex: Regex): Boolean = regex.matches(this)

    /**
     * Billing fails only when the billing validator rejects the details and isRequest3DSInvalid is
     * also true. checkBilling decides whether a name is required.
     */
    private fun isBillingInvalid(checkBilling: Boolean): Boolean =
        billingValidator.isValid(requireName = checkBilling).not() && isRequest3DSInvalid()

    private fun isShippingInvalid(): Boolean =
        shippingValidator.isValid().not() && isRequest3DSInvalid()

    /**
     * Uses the same rule order as getCardDiscountError, so both agree on which discount fails
     * first. A null or empty list counts as valid.
     */
    private fun hasInvalidDiscount(cardDiscount: List<PaymentSdkCardDiscount>?, amount: Double): Boolean {
        if (cardDiscount.isNullOrEmpty()) return false
        for (discount in cardDiscount) {
            if (isInvalidCardList(discount.discountCards)) return true
            if (isBlankString(discount.discountTitle)) return true
            if (isInvalidPercentage(discount.isPercentage, discount.discountValue)) return true
            if (isDiscountInvalid(discount, amount)) return true
        }
        return false
    }

    /**
     * If the list or amount is null, this returns the generic CardDiscountState. validate reaches
     * that case when amount is null, because hasInvalidDiscount then compared against 0.0.
     */
    private fun getCardDiscountError(cardDiscount: List<PaymentSdkCardDiscount>?, amount: Double?): ValidationState {
        if (cardDiscount == null || amount == null) return ValidationState.CardDiscountState

        for (discount in cardDiscount) {
            if (isInvalidCardList(discount.discountCards)) {
                return ValidationState.DiscountCardsState(true)
            }
            if (isBlankString(discount.discountTitle)) {
                return ValidationState.DiscountTitleState(true)
            }
            if (isInvalidPercentage(discount.isPercentage, discount.discountValue)) {
                return ValidationState.CardDiscountValueState
            }
            if (isDiscountInvalid(discount, amount)) {
                return ValidationState.CardDiscountValueState
            }
        }
        return ValidationState.CardDiscountState
    }

    /**
     * Percentage discounts are left to isInvalidPercentage. For a fixed discount with amount 50.0,
     * a value of 49.99 passes, while 50.0 and 0.0 both fail.
     */
    private fun isDiscountInvalid(discount: PaymentSdkCardDiscount, amount: Double): Boolean {
        if (discount.isPercentage) return false
        return discount.discountValue >= amount || discount.discountValue <= 0.0
    }

    private fun isInvalidCardList(discountCards: List<String>): Boolean {
        if (discountCards.isEmpty()) return true
        // Every card entry must be 4 to 10 characters long, and an empty list is rejected
        // outright.
        return discountCards.any { it.isBlank() || it.length < 4 || it.length > 10 }
    }

    private fun isBlankString(str: String): Boolean = str.isBlank()

    private fun isInvalidPercentage(isPercentage: Boolean, value: Double): Boolean {
        if (!isPercentage) return false
        // Both bounds are exclusive: 0.0 and 100.0 fail, while 10.0 passes.
        return value <= 0.0 || value >= 100.0
    }

    private fun isRequest3DSInvalid(): Boolean {
        // This is true when there is no token or when request3DS is set. If configurationDetails
        // is null, the token test is already true, so request3DS is never read on null.
        return configurationDetails?.token.isNullOrEmpty() ||
            configurationDetails.request3DS
    }

    /**
     * Only an exact 0.0 is rejected; null and negative amounts pass this check.
     */
    private fun isZeroAmount(cartAmount: Double?): Boolean = cartAmount == 0.0

    private fun isInvalidCurrency(currencyCode: String?): Boolean {
        // Requires exactly three characters, as in "USD". The flag passed to CurrencyCodeState
        // tells a missing code apart from one of the wrong length.
        return currencyCode.isNullOrEmpty() || currencyCode.length != 3
    }

    private fun isCartDescriptionEmpty(cartDescription: String?): Boolean = cartDescription.isNullOrEmpty()

    private fun isCartIdEmpty(cartId: String?): Boolean = cartId.isNullOrEmpty()

    private fun isServerKeyEmpty(serverKey: String?): Boolean = serverKey.isNullOrEmpty()

    private fun isClientKeyEmpty(clientKey: String?): Boolean = clientKey.isNullOrEmpty()

    private fun isProfileIdEmpty(profileId: String?): Boolean = profileId.isNullOrEmpty()

    private fun isSavedCardMissing(savedCardInfo: PaymentSDKSavedCardInfo?, request3DS: Boolean): Boolean =
        request3DS && savedCardInfo == null

    private fun isTokenMissing(token: String?, request3DS: Boolean): Boolean =
        request3DS && token == null

    /**
     * The order of the checks decides which error gets reported, since the first failure returns
     * at once. checkBilling is passed through as requireName.
     */
    fun validate(checkBilling: Boolean = false, checkApms: Boolean = false) {
        // A null configuration yields ObjectNullState. Past this point, configurationDetails is
        // smart-cast to non-null.
        configurationDetails ?: run {
            validationState = ValidationState.ObjectNullState
            return
        }

        if (isProfileIdEmpty(configurationDetails.profileId)) {
            validationState = ValidationState.ProfileIdState
            return
        }

        if (isServerKeyEmpty(configurationDetails.serverKey)) {
            validationState = ValidationState.ServerKeyState
            return
        }

        if (isClientKeyEmpty(configurationDetails.clientKey)) {
            validationState = ValidationState.ClientKeyState
            return
        }

        if (isCartIdEmpty(configurationDetails.cartId)) {
            validationState = ValidationState.CartIdState
            return
        }

        if (isCartDescriptionEmpty(configurationDetails.cartDescription)) {
            validationState = ValidationState.CartDescriptionState
            return
        }

        if (isInvalidCurrency(configurationDetails.currencyCode)) {
            validationState = ValidationState.CurrencyCodeState(configurationDetails.currencyCode.isNullOrEmpty())
            return
        }

        if (isZeroAmount(configurationDetails.amount)) {
            validationState = ValidationState.CartAmountState
            return
        }

        if (isInvalidIp(configurationDetails.customerIp)) {
            validationState = ValidationState.CustomerIpState
            return
        }

        if (isMerchantCountryInvalid(configurationDetails.merchantCountry)) {
            validationState = ValidationState.MerchantCountryState(configurationDetails.merchantCountry.isNullOrEmpty())
            return
        }

        // The billing error is reported only when showBillingInfo is exactly false; a null value
        // does not match.
        if (isBillingInvalid(checkBilling) && configurationDetails.showBillingInfo == false) {
            validationState = billingValidator.validationError
            return
        }

        // The shipping error additionally requires showShippingInfo to be false and
        // forceShippingInfoValidation to be true.
        if (isShippingInvalid() && configurationDetails.showShippingInfo == false && configurationDetails.forceShippingInfoValidation == true) {
            validationState = shippingValidator.validationError
            return
        }

        if (checkApms && configurationDetails.alternativePaymentMethods.isNullOrEmpty()) {
            validationState = ValidationState.ApmsState
            return
        }

        // Each of the two request3DS checks applies only when request3DS is true.
        if (isSavedCardMissing(configurationDetails.savedCardInfo, configurationDetails.request3DS)) {
            validationState = ValidationState.Request3DSWithSavedCardInfoState
            return
        }

        if (isTokenMissing(configurationDetails.token, configurationDetails.request3DS)) {
            validationState = ValidationState.Request3DSWithTokenState
            return
        }

        // A null amount becomes 0.0 here, so any positive fixed discount fails the yes/no pass.
        if (hasInvalidDiscount(configurationDetails.cardDiscount, configurationDetails.amount ?: 0.0)) {
            validationState = getCardDiscountError(configurationDetails.cardDiscount, configurationDetails.amount)
            return
        }

        validationState = ValidationState.AllValidState
    }

    /**
     * Validates lazily with default flags, meaning no required billing name and no APM check.
     */
    fun getValidationState(): ValidationState? {
        if (validationState == null) validate()
        return validationState
    }
}
