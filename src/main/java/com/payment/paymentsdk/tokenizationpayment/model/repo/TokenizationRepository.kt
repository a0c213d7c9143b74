/*
 * Submits a request body through the shared processTransaction path and returns its PaymentResult,
 * typed as Any? for the caller to match.
 */
package com.payment.paymentsdk.tokenizationpayment.model.repo

import com.payment.paymentsdk.sharedclasses.base.TransactionService
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor

class TokenizationRepository(encryptor: AesEncryptor) : TransactionService(encryptor) {
    suspend fun submit(body: TransactionRequestBody): Any? = processTransaction(body)
}
