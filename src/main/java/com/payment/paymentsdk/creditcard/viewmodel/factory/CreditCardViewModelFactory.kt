/*
 * Hands ViewModelProvider a CreditCardViewModel built from the repository and the possibly null
 * configuration stored here.
 */
package com.payment.paymentsdk.creditcard.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.creditcard.viewmodel.CreditCardViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator

internal class CreditCardViewModelFactory(
    private val repo: CreditCardRepository,
    private val configDataValidator: PaymentConfigValidator,
    private val configDetails: PaymentSdkConfigurationDetails?
) : ViewModelProvider.Factory {

    /**
     * isAssignableFrom is true when modelClass is CreditCardViewModel itself or one of its
     * supertypes, such as ViewModel. Any other requested class throws IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast holds because that branch only runs when T is a supertype of
        // CreditCardViewModel.
        @Suppress("UNCHECKED_CAST")
        return when {

            modelClass.isAssignableFrom(CreditCardViewModel::class.java) ->
                CreditCardViewModel(repo,configDetails)as T

            else ->
                throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
