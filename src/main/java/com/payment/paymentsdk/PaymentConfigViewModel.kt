/*
 * Holds the view model that applies merchant payment settings to SDK-wide state and sorts a
 * configuration into one outcome, reported through LiveData. configure writes the server key and a
 * 32-character auth token into SdkConfig and picks a region from the merchant country.
 * validateConfig runs its checks in a fixed order: SamPay token, saved-card 3DS, token with
 * transaction reference, then alternative payment methods. The first check that matches sets its
 * LiveData, and if none match, errorLiveData is set. Values are assigned with LiveData.setValue,
 * so calls belong on the main thread.
 */
package com.payment.paymentsdk

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.payment.paymentsdk.helper.SdkConfig
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkRegion
import com.payment.paymentsdk.sharedclasses.RegionConfig
import com.payment.paymentsdk.sharedclasses.model.request.samsungtoken.SamPayTokenModel
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator

class PaymentConfigViewModel(
    private val app: Application, private val configDataValidator: PaymentConfigValidator
) : BaseViewModel() {

    /**
     * Set true for a saved-card 3DS configuration and for any configuration that no earlier check
     * in validateConfig accepts.
     */
    val errorLiveData = MutableLiveData<Boolean?>()
    val tokenLiveData = MutableLiveData<String?>()
    val pendingLiveData = MutableLiveData<Boolean?>()
    val alternativePaymentLiveData = MutableLiveData<Boolean?>()
    /**
     * Set true by isValidSamPayToken when the token fails to parse or is null or empty;
     * validateConfig then goes on to the other checks, so another LiveData may also be set in the
     * same call.
     */
    val samPayErrorLiveData = MutableLiveData<Boolean?>()
    val validationResultLiveData = MutableLiveData<ValidationState?>()


    /**
     * Ensures a string has the desired length:
     * - If too short, pad with '#'
     * - If too long, truncate to desired size
     */
    fun truncateOrPadClientKey(clientKey: String, desiredLength: Int): String {
        // Example: with desiredLength 32, a 40-character key keeps its first 32 characters, and a
        // 20-character key gets 12 '#' appended.
        return when {
            clientKey.length > desiredLength -> clientKey.substring(0, desiredLength)
            clientKey.length < desiredLength -> padString(clientKey, '#', desiredLength - clientKey.length)
            else -> clientKey
        }
    }

    /**
     * Appends padChar length times; a length of zero or less returns str unchanged.
     */
    private fun padString(str: String, padChar: Char, length: Int): String {
        var result = str
        repeat(length) {
            result += padChar
        }
        return result
    }

    private fun setRegionFromCountry(config: PaymentSdkConfigurationDetails) {
        // Codes are compared upper-cased, so "ae" maps to UAE, and any unrecognised code falls
        // back to GLOBAL.
        RegionConfig.setRegion(
            when (config.merchantCountry?.uppercase()) {
                "AE" -> PaymentSdkRegion.UAE
                "EG" -> PaymentSdkRegion.EGYPT
                "OM" -> PaymentSdkRegion.OMAN
                "IQ" -> PaymentSdkRegion.IRAQ
                "JO" -> PaymentSdkRegion.JORDAN
                "KW" -> PaymentSdkRegion.KUWAIT
                "SA" -> PaymentSdkRegion.KSA
                else -> PaymentSdkRegion.GLOBAL
            }
        )
    }

    private fun isSavedCard3DSFlow(config: PaymentSdkConfigurationDetails): Boolean {
        return config.request3DS && !config.token.isNullOrBlank() && (config.savedCardInfo != null)
    }

    private fun hasTokenAndTransactionReference(config: PaymentSdkConfigurationDetails): Boolean {
        return !config.token.isNullOrEmpty() && !config.transactionReference.isNullOrEmpty()
    }

    private fun isValidSamPayToken(samPayToken: String?): Boolean {
        val samPayTokenModel: SamPayTokenModel?
        try {
            // Gson returns null for a null input instead of throwing, so a null token reaches the
            // emptiness check below; malformed JSON throws and is reported here.
            samPayTokenModel = Gson().fromJson(samPayToken, SamPayTokenModel::class.java)
        } catch (e: java.lang.Exception) {
            samPayErrorLiveData.value = true
            return false
        }

        return if (samPayToken.isNullOrEmpty()) {
            samPayErrorLiveData.value = true
            false
        } else {
            true
        }
    }

    fun updateValidation(isValid: Boolean?, extraValidation: Boolean) {
        // A null isValid is treated as false, and the state is read only after validate so that it
        // reflects this call.
        configDataValidator.validate(isValid ?: false, extraValidation)
        validationResultLiveData.value = configDataValidator.getValidationState()
    }

    fun configure(ptConfigData: PaymentSdkConfigurationDetails) {
        // serverKey is assigned before clientKey is checked, so a null clientKey throws
        // NullPointerException after serverKey has already been replaced.
        SdkConfig.serverKey = ptConfigData.serverKey!!
        SdkConfig.authToken = truncateOrPadClientKey(ptConfigData.clientKey!!, 32)

        // With no merchant country, the region stored earlier in RegionConfig stays as it was.
        if (ptConfigData.merchantCountry != null) {
            setRegionFromCountry(ptConfigData)
        }
    }

    fun validateConfig(
        ptConfigData: PaymentSdkConfigurationDetails,
        samPayToken: String?,
        isSamPayValidationRequired: Boolean?,
        isAlternativePaymentValidationRequired: Boolean?
    ) {
        // validate sam pay token
        if (isSamPayValidationRequired == true && isValidSamPayToken(samPayToken)) {
            tokenLiveData.value = samPayToken
            return
        }

        if (isSavedCard3DSFlow(ptConfigData)) {
            errorLiveData.value = true
            return
        }

        if (hasTokenAndTransactionReference(ptConfigData)) {
            pendingLiveData.value = true
            return
        }

        // validate alternative payment methods
        if (isAlternativePaymentValidationRequired == true && !ptConfigData.alternativePaymentMethods.isNullOrEmpty()) {
            alternativePaymentLiveData.value = true
            return
        }

        errorLiveData.value = true
    }
}
