/*
 * Checks a billing or shipping details object before it is used. isValid clears validationError,
 * lets debug mode and sandbox shipping pass at once, and rejects a null object. It then runs the
 * field checks in a fixed order, with only name and email checked in sandbox mode. Each failing
 * check overwrites validationError and posts a matching event to the LiveData it is given, so the
 * last failure is the one left. The private helpers test for empty values, the platform email
 * pattern and the country and zip rules from CountryUtils.
 */
package com.payment.paymentsdk.sharedclasses.validator

import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import com.payment.paymentsdk.helper.SdkConfig
import com.payment.paymentsdk.helper.utilities.CountryUtils
import com.payment.paymentsdk.sharedclasses.base.BaseBillingShippingDetails
import com.payment.paymentsdk.sharedclasses.sealed.ValidationEvent
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState

/**
 * shipping picks the Shipping or Billing variant of each ValidationState, and it also makes the
 * name required.
 */
class BillingShippingValidator(private val details: BaseBillingShippingDetails?, private val shipping: Boolean) {

    /**
     * Reset to null on every isValid call and stays null when a shortcut returns true; otherwise
     * holds the state of the last failed check.
     */
    var validationError: ValidationState? = null
        private set

    /**
     * The default LiveData is a throwaway, so callers who want the events must pass their own;
     * setting its value must happen on the main thread.
     */
    fun isValid(missingInfoSealedLD: MutableLiveData<ValidationEvent> = MutableLiveData(), requireName: Boolean = false): Boolean {
        validationError = null
        var valid = true

        // These shortcuts run before the null check, so a null details object still passes in
        // debug mode, and in sandbox mode for shipping.
        if (SdkConfig.isDebugMode) return true
        if (SdkConfig.isSandboxMode && shipping) return true

        if (details == null) {
            validationError =
                if (shipping) ValidationState.ShippingObjectNullState else ValidationState.BillingObjectNullState
            missingInfoSealedLD.value = ValidationEvent.MissingDetails
            return false
        }


        /** in sandbox mode only the name and the email are checked */
        if (SdkConfig.isSandboxMode){
            // Sandbox shipping has already returned true, so shipping is false here, which is why
            // only the billing name state is used.
            if(isNameMissing(details.name, requireName)){
                validationError = ValidationState.BillingNameState(details.name.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.NameError(details.name.isNullOrEmpty())
                valid = false
            }
            if (isEmailInvalid(details.email)) {
                validationError = ValidationState.BillingEmailState(details.email.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.EmailError(details.email.isNullOrEmpty())
                return false
            }
        }else{
            // The checks do not stop at the first failure. For example, if both city and phone are
            // empty, the phone state and PhoneError are the final values, and valid is false.
            if (isCountryCodeInvalid(details.countryCode)) {
                validationError = if (shipping) ValidationState.ShippingCountryState(details.countryCode.isNullOrEmpty()) else ValidationState.BillingCountryState(details.countryCode.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.CountryError(details.countryCode.isNullOrEmpty())
                valid = false
            }
            if (isCityMissing(details.city)) {
                validationError = if (shipping) ValidationState.ShippingCityState(details.city.isNullOrEmpty()) else ValidationState.BillingCityState(details.city.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.CityError(details.city.isNullOrEmpty())
                valid = false
            }
            if (isStateMissing(details.state)) {
                validationError = if (shipping) ValidationState.ShippingStateState(details.state.isNullOrEmpty()) else ValidationState.BillingStateState(details.state.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.StateError(details.state.isNullOrEmpty())
                valid = false
            }
            if (isAddressLineMissing(details.addressLine)) {
                validationError = if (shipping) ValidationState.ShippingStreetState(details.addressLine.isNullOrEmpty()) else ValidationState.BillingStreetState(details.addressLine.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.AddressError(details.addressLine.isNullOrEmpty())
                valid = false
            }
            // The zip rules are looked up by the raw country code, even when the country check
            // above has just failed.
            if (isZipInvalid(details.zip, details.countryCode)) {
                validationError = if (shipping) ValidationState.ShippingZipState(details.zip.isNullOrEmpty()) else ValidationState.BillingZipState(details.zip.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.ZipError(details.zip.isNullOrEmpty())
                valid = false
            }

            if(isNameMissing(details.name, requireName)){
                validationError = if (shipping) ValidationState.ShippingNameState(details.name.isNullOrEmpty()) else ValidationState.BillingNameState(details.name.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.NameError(details.name.isNullOrEmpty())
                valid = false
            }
            if (isPhoneMissing(details.phone)) {
                validationError = if (shipping) ValidationState.ShippingPhoneState(details.phone.isNullOrEmpty()) else ValidationState.BillingPhoneState(details.phone.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.PhoneError(details.phone.isNullOrEmpty())
                valid = false
            }

            // Email is checked last and returns false directly, so a bad email is always the error
            // left, whatever failed before it.
            if (isEmailInvalid(details.email)) {
                validationError = if (shipping) ValidationState.ShippingEmailState(details.email.isNullOrEmpty()) else ValidationState.BillingEmailState(details.email.isNullOrEmpty())
                missingInfoSealedLD.value = ValidationEvent.EmailError(details.email.isNullOrEmpty())
                return false
            }
        }


        return valid
    }

    private fun isEmailInvalid(email: String?): Boolean {
        return email.isNullOrEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Exempt and optional countries never fail. A country with a fixed zip needs that exact value,
     * so a null zip fails there. Any other country only needs a non-empty zip.
     */
    private fun isZipInvalid(zip: String?, countryCode: String?): Boolean {
        if (CountryUtils.getZipExemptCountries().contains(countryCode) || CountryUtils.getZipOptionalCountries().contains(countryCode)) return false
        return if (CountryUtils.getFixedZipCodes().containsKey(countryCode)) {
            zip != CountryUtils.getFixedZipCodes()[countryCode]
        } else zip.isNullOrEmpty()
    }

    private fun isPhoneMissing(phone: String?) = phone.isNullOrEmpty()

    /**
     * Shipping details always need a name; billing details need one only when requireName is true.
     */
    private fun isNameMissing(name: String?, requireName: Boolean): Boolean {
        // A name is needed for shipping details, or when the caller asks for it.
        if (!shipping && !requireName) return false
        return name.isNullOrEmpty()
    }

    private fun isAddressLineMissing(addressLine: String?) = addressLine.isNullOrEmpty()

    private fun isStateMissing(state: String?) = state.isNullOrEmpty()

    private fun isCityMissing(city: String?) = city.isNullOrEmpty()

    /**
     * Null and unknown codes are both treated as invalid, as judged by
     * CountryUtils.isValidCountryCode.
     */
    private fun isCountryCodeInvalid(countryCode: String?) = !CountryUtils.isValidCountryCode(countryCode)
}
