/*
 * Creates PaymentConfigViewModel with the given application and validator for a ViewModelProvider;
 * a request for any unrelated class throws IllegalArgumentException.
 */
package com.payment.paymentsdk

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator

class PaymentConfigViewModelFactory(
    private val app: Application, private val configDataValidator: PaymentConfigValidator
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself.
        if (modelClass.isAssignableFrom(PaymentConfigViewModel::class.java)) {
            return PaymentConfigViewModel(app, configDataValidator) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
