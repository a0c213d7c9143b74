/*
 * Sends a Samsung Pay request through the shared processTransaction path and returns its
 * PaymentResult, typed as Any? for the caller to match.
 */
package com.payment.paymentsdk.samsungpay.model.repo

import com.payment.paymentsdk.sharedclasses.base.TransactionService
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor

class SamsungPayRepository(encryptor: AesEncryptor) : TransactionService(encryptor) {
    suspend fun sendTransaction(body: TransactionRequestBody): Any? = processTransaction(body)
}
