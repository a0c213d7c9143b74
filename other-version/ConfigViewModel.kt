/*
 * Sets up the payment SDK from the merchant's configuration details and picks one checkout
 * outcome, reported through LiveData fields that callers observe. configure stores the server and
 * client keys on the shared SDK instance and sets the region from the merchant country.
 * updateValidation runs the validator and publishes its result. handlePaymentResponse checks its
 * cases in a fixed order and sets one flag. Values are set with setValue, which LiveData allows
 * only on the main thread.
 */
package com.payment.paymentsdk

import android.app.Application
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.payment.paymentsdk.helper.AppDependencies
import com.payment.paymentsdk.helper.base.BaseViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkRegion
import com.payment.paymentsdk.save_cards.domain.SavedCardRepository
import com.payment.paymentsdk.sharedclasses.RegionManager
import com.payment.paymentsdk.sharedclasses.model.request.samsungtoken.SamPayTokenModel
import com.payment.paymentsdk.sharedclasses.validator.PaymentSdkValidator
import java.util.Locale

internal class ConfigViewModel(private val app: Application,
                               private val configDataValidator: PaymentSdkValidator)
    : BaseViewModel() {

    private val saveCardsUseCase = SavedCardRepository(app)

    val invalidConfig = MutableLiveData<Boolean>()
    val samPayToken = MutableLiveData<String>()
    val cardsUiRequired = MutableLiveData<Boolean>()
    val alternativePaymentsAvailable = MutableLiveData<Boolean>()
    val tokenError = MutableLiveData<Boolean>()
    private val pendingRequest = MutableLiveData<Any>()
    private val pendingResponse = MutableLiveData<Any>()
    val validationResult = MutableLiveData<Boolean>()
    fun updateValidation(initiateInternalException: Boolean?,
                                 invalidConfig: Boolean,
                                 splitPaymentMethodForSamsungPay: Boolean) {

        // Validate the configuration.
        configDataValidator.validate(
            initiateInternalException ?: false,
            invalidConfig,
            splitPaymentMethodForSamsungPay
        )
        // The result is read only after validate has run with the same split flag.
        validationResult.value = configDataValidator.getValidationResult(splitPaymentMethodForSamsungPay)
    }

    fun configure(ptConfigData: PaymentSdkConfigurationDetails) {
        AppDependencies.SdkInstance.apply {
            // The !! throws NullPointerException when serverKey or clientKey is null.
            setServerKey(ptConfigData.serverKey!!)
            // The client key always ends up exactly 32 characters long: a 20-character key gains
            // 12 '#', and a 40-character key keeps only its first 32.
            setClientKey(trimOrPadKey(ptConfigData.clientKey!!, 32))
        }

        // With no merchant country, RegionManager keeps whatever region it already had.
        ptConfigData.merchantCountry?.let { assignRegion(ptConfigData) }
    }

    private fun assignRegion(details: PaymentSdkConfigurationDetails) {
        // Matching ignores case because of the ROOT-locale uppercase, so "jo" gives JORDAN; any
        // other code falls back to GLOBAL.
        RegionManager.setRegion(
            when (details.merchantCountry?.uppercase(Locale.ROOT)) {
                "JO" -> PaymentSdkRegion.JORDAN
                "EG" -> PaymentSdkRegion.EGYPT
                "AE" -> PaymentSdkRegion.UAE
                "SA" -> PaymentSdkRegion.KSA
                "OM" -> PaymentSdkRegion.OMAN
                "KW" -> PaymentSdkRegion.KUWAIT
                "IQ" -> PaymentSdkRegion.IRAQ
                else -> PaymentSdkRegion.GLOBAL
            }
        )
    }

    /**
     * True only when 3DS is requested, the token is not blank and saved card info exists.
     */
    private fun isThreeDsReady(details: PaymentSdkConfigurationDetails) =
        details.request3DS && details.token.isNullOrBlank().not() && details.savedCardInfo != null

    private fun canProceed(details: PaymentSdkConfigurationDetails): Boolean {
        val hasTokenAndReference = !details.token.isNullOrEmpty() && details.transactionReference.isNullOrEmpty().not()
        // Above API 23, when the save-cards UI is shown and cards are stored, this returns false
        // whatever the token is, so handlePaymentResponse goes on to its later branches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && details.showSaveCardsUI && saveCardsUseCase.hasSavedCards())
            return false
        return hasTokenAndReference
    }

    private fun isValidSamPayToken(token: String?): Boolean {
        // Gson returns null for a null input instead of throwing, so it is the empty check below
        // that rejects a missing token.
        try {
            Gson().fromJson(token, SamPayTokenModel::class.java)
        } catch (exception: Exception) {
            tokenError.value = true
            return false
        }
        if (token.isNullOrEmpty()) {
            tokenError.value = true
            return false
        }
        return true
    }


    fun trimOrPadKey(clientKey: String, i: Int) =
        when {
            clientKey.length > i -> clientKey.substring(startIndex = 0, endIndex = i)
            clientKey.length < i -> clientKey.padWithHash('#', i-clientKey.length)
            else -> clientKey
        }

    /**
     * Appends '#' maxAppendedNumber times; appendedChar is not used.
     */
    private fun String.padWithHash(appendedChar: Char, maxAppendedNumber: Int): String {
        var appendedString = this
        for(i in maxAppendedNumber downTo 1)
            appendedString += '#'
        return appendedString
    }

    fun handlePaymentResponse(
        ptConfigData: PaymentSdkConfigurationDetails,
        samPayToken: String?,
        isSamsungPay: Boolean?,
        payPalPresent: Boolean?
    ) {
        // The first matching branch wins. For example, a Samsung Pay call with an unparsable token
        // sets tokenError and then still falls through to the 3DS and later checks.
        if (isSamsungPay == true && isValidSamPayToken(samPayToken)) {
            // The token cannot be null here, because isValidSamPayToken returns false for null or
            // empty tokens.
            this.samPayToken.value = samPayToken!!
        } else if (isThreeDsReady(ptConfigData)) {
            invalidConfig.value = true
        } else if (canProceed(ptConfigData)) {
            cardsUiRequired.value = true
        } else if (payPalPresent == true && ptConfigData.alternativePaymentMethods.isNullOrEmpty().not()) {
            alternativePaymentsAvailable.value = true
        } else {
            invalidConfig.value = true
        }
    }





}
