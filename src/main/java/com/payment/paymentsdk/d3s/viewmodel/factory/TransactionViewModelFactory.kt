/*
 * Creates TransactionViewModel instances around the given repository for ViewModelProvider, and
 * rejects any other requested class with IllegalArgumentException.
 */
package com.payment.paymentsdk.d3s.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.d3s.model.repo.D3sRepository
import com.payment.paymentsdk.d3s.viewmodel.TransactionViewModel

@Suppress("UNCHECKED_CAST")
class TransactionViewModelFactory(private val repo: D3sRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check accepts TransactionViewModel or any of its supertypes, such as ViewModel
        // itself.
        if (modelClass.isAssignableFrom(TransactionViewModel::class.java)) {
            return TransactionViewModel(repo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
    }
