/*
 * Supplies SamsungPayViewModel instances to ViewModelProvider, passing along the repository and
 * the possibly null configuration given to the factory. Any other requested class is rejected with
 * an IllegalArgumentException.
 */
package com.payment.paymentsdk.samsungpay.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.samsungpay.model.repo.SamsungPayRepository
import com.payment.paymentsdk.samsungpay.viewmodel.SamsungPayViewModel
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator

class SamsungPayViewModelFactory(
    private val repository: SamsungPayRepository,
    private val configValidator: PaymentConfigValidator,
    private val configDetails: PaymentSdkConfigurationDetails?,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // The check passes when modelClass is SamsungPayViewModel or one of its supertypes, so
            // the new instance is assignable to T and the unchecked cast holds.
            modelClass.isAssignableFrom(SamsungPayViewModel::class.java) -> {
                SamsungPayViewModel(repository, configDetails) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
