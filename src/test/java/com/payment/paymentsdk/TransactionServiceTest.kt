/*
 * Drives the SDK's request builders and TransactionService against the gateway inherited from
 * PaymentTestSupport, checking both directions of the exchange. The first test builds a request
 * with each flow's view model, submits it through that flow's repository, then reads back the
 * decrypted body the gateway recorded last. The second test posts card requests through
 * TransactionService and steers the gateway so that each PaymentResult variant comes back once. It
 * does this with the 3-D Secure switch, the server key and finally shutdown. These settings
 * persist once made, so the order of those steps matters.
 */
package com.payment.paymentsdk

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.payment.paymentsdk.apms.model.repo.AlternativePaymentRepository
import com.payment.paymentsdk.apms.viewmodel.ApmsViewModel
import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.creditcard.viewmodel.CreditCardViewModel
import com.payment.paymentsdk.helper.SdkConfig
import com.payment.paymentsdk.integrationmodels.PaymentSdkApms
import com.payment.paymentsdk.samsungpay.model.repo.SamsungPayRepository
import com.payment.paymentsdk.samsungpay.viewmodel.SamsungPayViewModel
import com.payment.paymentsdk.sharedclasses.base.TransactionService
import com.payment.paymentsdk.sharedclasses.model.PaymentResult
import com.payment.paymentsdk.sharedclasses.model.request.CardDetails
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.toPaymentSdkTransactionDetails
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor
import com.payment.paymentsdk.tokenizationpayment.model.repo.TokenizationRepository
import com.payment.paymentsdk.tokenizationpayment.viewmodel.TokenizationViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The request bodies the builders send and the results TransactionService makes of the answers. */
@RunWith(RobolectricTestRunner::class)
class TransactionServiceTest : PaymentTestSupport() {
    /**
     * Padded with '#' to 32 characters, as the gateway derives its AES key from the client key, so
     * the gateway can decrypt what this encryptor produces.
     */
    private val encryptor = AesEncryptor(CLIENT_KEY.padEnd(32, '#'))

    /**
     * Reads the latest body posted to payment/request, so each check must directly follow the call
     * it inspects.
     */
    private fun sent(): JsonObject = JsonParser.parseString(gateway.lastPaymentRequest).asJsonObject

    /**
     * Reset before every test because answersMapToPaymentResults leaves WRONG-KEY behind, and the
     * gateway answers 401 to any other key.
     */
    @Before
    fun serverKey() { SdkConfig.serverKey = SERVER_KEY }

    @Test
    fun eachBuilderSendsItsPaymentFields() = runBlocking {
        val config = config().copy(tokenFormat = "2")
        val cardRepo = CreditCardRepository(encryptor)
        val card = CreditCardViewModel(cardRepo, config)
        for (save in listOf(false, true)) {
            // Year "29" goes out as "2029"; with 2029-12 not past and the card passing Luhn, the
            // gateway decides at once and the result is Success.
            val result = cardRepo.processTransaction(card.buildRequest(VISA, "29", "12", "Jane Doe", "123", config, save))
            assertTrue(result is PaymentResult.Success)
            val details = sent()["card_details"].asJsonObject
            assertEquals(listOf(VISA, "2029", "12", "123"), listOf("pan", "expiry_year", "expiry_month", "cvv").map { details[it].asString })
            // token_format is present, with the config's "2", only when the card is to be saved.
            assertEquals(if (save) "2" else null, sent()["token_format"]?.asString)
        }

        val tokenised = config().copy(token = "STT1", transactionReference = "TST1")
        // A tokenised request is RECURRING and has no card_details; STT1 is unknown to the
        // gateway, so it is declined, which is not checked here.
        TokenizationRepository(encryptor).submit(TokenizationViewModel(TokenizationRepository(encryptor)).createTransactionRequest(tokenised))
        assertEquals(listOf("STT1", "TST1", "RECURRING"), listOf("token", "tran_ref", "tran_class").map { sent()[it].asString })
        assertFalse(sent().has("card_details"))

        val apms = config().copy(alternativePaymentMethods = listOf(PaymentSdkApms.STC_PAY, PaymentSdkApms.VALU))
        val repo = AlternativePaymentRepository(encryptor)
        // The gateway leaves APM payments pending behind a payment page redirect, which the
        // repository reports as Failure.
        assertTrue(repo.execute(ApmsViewModel(repo).createTransactionRequest(apms)) is PaymentResult.Failure)
        assertEquals(listOf("stcpay", "valu"), sent()["payment_methods"].asJsonArray.map { it.asString })

        val samsungToken = """{"3DS":{"data":"ZW5jcnlwdGVk"}}"""
        val samsung = SamsungPayRepository(encryptor)
        val body = SamsungPayViewModel(samsung, config()).buildRequest(samsungToken, config())
        // Approved because the "3DS" object has non-empty "data"; the token is forwarded as the
        // raw JSON string.
        assertTrue(samsung.sendTransaction(body) is PaymentResult.Success)
        assertEquals(samsungToken, sent()["samsung_pay_token"].asString)
        assertEquals(PROFILE_ID, sent()["profile_id"].asString)
    }

    @Test
    fun answersMapToPaymentResults() = runBlocking {
        val service = TransactionService(encryptor)
        fun card(pan: String) = TransactionRequestBody(profileId = PROFILE_ID, card = CardDetails("123", 12, 2099, pan, null))

        // A decline is a final answer: Success, and the caller is told it did not succeed.
        val declined = (service.processTransaction(card("4111111111111112")) as PaymentResult.Success).value as TransactionResponseBody
        assertEquals("D", declined.paymentResult!!.responseStatus)
        assertFalse(declined.toPaymentSdkTransactionDetails().isSuccess!!)

        // Card payments now stay pending, and the answer's redirect_url is gateway url + "3ds/" +
        // tran_ref, mapped to Failure.
        gateway.threeDSecure = true
        val redirect = (service.processTransaction(card(VISA)) as PaymentResult.Failure).value as TransactionResponseBody
        assertTrue(redirect.redirectUrl!!.startsWith(gateway.url + "3ds/"))

        SdkConfig.serverKey = "WRONG-KEY"
        val error = (service.processTransaction(card(VISA)) as PaymentResult.Error).errorResponseBody
        assertEquals("1" to "Authentication failed. Check authentication header.", error.code to error.msg)

        // Done, not the Error above, even though WRONG-KEY is still set.
        assertEquals(PaymentResult.Done, TransactionService(AesEncryptor("too-short")).processTransaction(card(VISA)))

        // Must come last: no connection can be made afterwards, and the service returns Idle.
        gateway.shutdown()
        assertEquals(PaymentResult.Idle, service.processTransaction(card(VISA)))
    }
}
