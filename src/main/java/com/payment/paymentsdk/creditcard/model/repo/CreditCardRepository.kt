/*
 * Runs card transactions through the shared transaction service with the given AES encryptor.
 */
package com.payment.paymentsdk.creditcard.model.repo

import com.payment.paymentsdk.sharedclasses.base.TransactionService
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor

internal class CreditCardRepository(
    private val encryptor: AesEncryptor
) : TransactionService(encryptor) {
    /**
     * Passes the body on unchanged, null included, and returns the base result as is.
     */
    override suspend fun processTransaction(body: TransactionRequestBody?): Any? {
        return super.processTransaction(body)
    }
}
