/*
 * Sends an alternative-payment transaction request through TransactionService, built with the
 * given encryptor, and returns whatever processTransaction yields.
 */
package com.payment.paymentsdk.apms.model.repo

import com.payment.paymentsdk.sharedclasses.base.TransactionService
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor

internal class AlternativePaymentRepository(encryptor: AesEncryptor) : TransactionService(encryptor) {
    suspend fun execute(body: TransactionRequestBody): Any? = processTransaction(body)
}
