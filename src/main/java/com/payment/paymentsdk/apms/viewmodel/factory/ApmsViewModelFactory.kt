/*
 * Creates ApmsViewModel instances that share the one repository passed in, for ViewModelProvider.
 * Any other requested class gets an IllegalArgumentException.
 */
package com.payment.paymentsdk.apms.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payment.paymentsdk.apms.model.repo.AlternativePaymentRepository
import com.payment.paymentsdk.apms.viewmodel.ApmsViewModel

internal class ApmsViewModelFactory(private val repo: AlternativePaymentRepository): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        when {
            modelClass.isAssignableFrom(ApmsViewModel::class.java) -> {
                // The cast holds because this branch runs only when T is ApmsViewModel or one of
                // its supertypes.
                @Suppress("UNCHECKED_CAST")
                return ApmsViewModel(repo) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
