/*
 * Gives a ViewModelProvider TokenizationViewModel instances built with the supplied repository,
 * which the provider cannot construct on its own.
 */
package com.payment.paymentsdk.tokenizationpayment.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.tokenizationpayment.model.repo.TokenizationRepository
import com.payment.paymentsdk.tokenizationpayment.viewmodel.TokenizationViewModel

class TokenizationViewModelFactory(
    private val repository: TokenizationRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TokenizationViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TokenizationViewModel(repository) as T
        }
        // Reached when the requested class is neither TokenizationViewModel nor a supertype of it.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
