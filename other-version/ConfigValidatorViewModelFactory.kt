/*
 * Builds a ConfigViewModel from the held Application and PaymentSdkValidator when the lifecycle
 * framework asks for one; any other class gets IllegalArgumentException.
 */
package com.payment.paymentsdk

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.sharedclasses.validator.PaymentSdkValidator

class ConfigValidatorViewModelFactory(
    private val app: Application,
    private val configDataValidator: PaymentSdkValidator
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This also matches requests for supertypes of ConfigViewModel, so the cast to T below
        // holds.
        if (modelClass.isAssignableFrom(ConfigViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ConfigViewModel(app, configDataValidator) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
