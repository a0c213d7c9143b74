// Stand-in for the payment gateway's HTTP API (payment/request, payment/query and the 3-D Secure /
// payment pages), which can't be reached here. It serves one merchant profile on 127.0.0.1 and
// decides every answer from the request and the transactions it has stored.
package com.payment.paymentsdk.stubs.gateway

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLEncoder
import java.time.Instant
import java.time.YearMonth
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The gateway for one profile. [threeDSecure] on sends every card payment (card number given)
 * through the stand-in's 3-D Secure page first; it can be switched at any time.
 */
class GatewayStandIn(
    val profileId: String,
    private val serverKey: String,
    clientKey: String,
    @Volatile var threeDSecure: Boolean = false,
) {
    /** The card a transaction or a token stands for, as the gateway keeps it: masked. */
    private class Card(val mask: String, val scheme: String, val expMonth: String?, val expYear: String?)

    private class Transaction(
        val tranRef: String, val request: JsonObject, val card: Card?, val paymentMethod: String?,
        val approve: Boolean, val reason: String, val page: String?,
        var status: String, var time: String, var token: String?,
    )

    // The SDK cuts or pads the client key with '#' to 32 characters and uses it as the AES key.
    private val key = SecretKeySpec(clientKey.take(32).padEnd(32, '#').toByteArray(), "AES")
    private val server = MockWebServer()
    private val gson = Gson()
    private val transactions = mutableMapOf<String, Transaction>()
    private val tokens = mutableMapOf<String, Card>()
    private val recorded = mutableListOf<Pair<String, String>>()
    private var counter = 0

    /** Base URL ending in "/", for the SDK's Retrofit. */
    val url: String get() = "http://127.0.0.1:${server.port}/"
    val returnUrl: String get() = url + "return"

    /** Every decrypted request body, as (endpoint, JSON), endpoint "payment/request" or "payment/query". */
    val requests: List<Pair<String, String>> get() = synchronized(this) { recorded.toList() }
    val lastPaymentRequest: String? get() = requests.lastOrNull { it.first == PAY }?.second
    val lastQueryRequest: String? get() = requests.lastOrNull { it.first == QUERY }?.second

    fun start(): GatewayStandIn = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@GatewayStandIn) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath?.removePrefix("/") ?: ""
        return when {
            request.method == "POST" && path == PAY -> api(request, path, ::pay)
            request.method == "POST" && path == QUERY -> api(request, path, ::query)
            request.method == "GET" && (path.startsWith("3ds/") || path.startsWith("paypage/")) ->
                completePage(path.substringAfter('/'))
            request.method == "GET" && path == "return" ->
                MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>Payment complete</body></html>")
            else -> fail(404, "4", "Not found")
        }
    }

    /** Checks the server key, decrypts and records the body, and hands its JSON object on. */
    private fun api(request: RecordedRequest, path: String, answer: (JsonObject) -> MockResponse): MockResponse {
        if (request.getHeader("authorization") != serverKey) return fail(401, "1", "Authentication failed. Check authentication header.")
        val json = decrypt(request.body.readByteArray()) ?: return fail(400, "5", "Request body could not be decrypted")
        recorded += path to json
        val body = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull()
            ?: return fail(400, "5", "Request body is not a JSON object")
        return answer(body)
    }

    // The IV is the nonce, which travels only inside the ciphertext. With CBC a wrong (zero) IV
    // garbles only the first 16-byte block, i.e. exactly the nonce, which is dropped.
    private fun decrypt(body: ByteArray): String? = runCatching {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(ByteArray(16)))
        val plain = cipher.doFinal(body)
        if (plain.size < 16) null else String(plain, 16, plain.size - 16, Charsets.UTF_8)
    }.getOrNull()

    private fun pay(req: JsonObject): MockResponse {
        if (req.str("profile_id") != profileId) return fail(401, "1", "Authentication failed. Unknown profile ${req.str("profile_id")}.")
        val token = req.str("token")
        val card = req.get("card_details")?.takeIf { it.isJsonObject }?.asJsonObject
        val methods = req.get("payment_methods")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
        val samsungPay = req.str("samsung_pay_token")
        val t = when {
            samsungPay != null -> {
                val ok = samsungPayApproved(samsungPay)
                newTransaction(req, null, "Samsung Pay", ok, if (ok) "" else "Invalid Samsung Pay token", null)
            }
            methods.isNotEmpty() -> newTransaction(req, null, methods.first(), true, "", "paypage")
            card != null && card.str("masked_card") != null && token != null -> {
                val saved = tokens[token]
                val masked = card.str("masked_card")!!
                val mask = saved ?: Card(masked, scheme(masked), card.str("expiry_month"), card.str("expiry_year"))
                newTransaction(req, mask, mask.scheme, saved != null, if (saved != null) "" else "Unknown token", "3ds")
            }
            card != null -> {
                val pan = card.str("pan").orEmpty().filterNot { it.isWhitespace() }
                val month = card.str("expiry_month")?.toIntOrNull()
                val year = card.str("expiry_year")?.toIntOrNull()
                // Approval here rests only on the Luhn check and the expiry date; a real gateway
                // also passes the card to its issuer, which can decline a valid, unexpired card.
                val reason = when {
                    !luhn(pan) -> "Invalid card number"
                    month == null || year == null || month !in 1..12 || YearMonth.of(year, month) < YearMonth.now() -> "Card expired"
                    else -> ""
                }
                val c = Card(mask(pan), scheme(pan), month?.toString(), year?.toString())
                newTransaction(req, c, c.scheme, reason.isEmpty(), reason, if (threeDSecure) "3ds" else null)
            }
            token != null -> {
                val saved = tokens[token]
                newTransaction(req, saved, saved?.scheme, saved != null, if (saved != null) "" else "Unknown token", null)
            }
            else -> return fail(400, "5", "No payment details: card_details, token, payment_methods or samsung_pay_token required")
        }
        return ok(body(t, withRedirect = true))
    }

    private fun query(req: JsonObject): MockResponse {
        val t = transactions[req.str("tran_ref")]
        if (t == null || req.str("profile_id") != profileId) return fail(404, "4", "Transaction not found")
        return ok(body(t, withRedirect = false))
    }

    /** Creates and stores a transaction: decided now, or pending ("H") until its [page] is completed. */
    private fun newTransaction(req: JsonObject, card: Card?, method: String?, approve: Boolean, reason: String, page: String?): Transaction {
        val ref = "TST" + (System.currentTimeMillis() % 100_000_000).toString().padStart(8, '0') + (++counter).toString().padStart(4, '0')
        val t = Transaction(ref, req, card, method, approve, reason, page, "H", Instant.now().toString(), req.str("token"))
        transactions[ref] = t
        if (page == null) decide(t)
        return t
    }

    private fun decide(t: Transaction) {
        t.status = if (t.approve) "A" else "D"
        t.time = Instant.now().toString()
        if (t.approve && t.request.str("token_format") != null && t.card != null) {
            t.token = "STT" + UUID.randomUUID().toString().replace("-", "").uppercase()
            tokens[t.token!!] = t.card
        }
    }

    /** The 3-D Secure / payment page: completing it applies the decision, then back to the return URL. */
    private fun completePage(tranRef: String): MockResponse {
        val t = transactions[tranRef] ?: return fail(404, "4", "Transaction not found")
        // A single GET completes the page and applies the decision fixed when the payment was
        // requested; real 3-D Secure involves the cardholder's issuer, whose authentication can
        // fail.
        if (t.status == "H") decide(t)
        return MockResponse().setResponseCode(302)
            .setHeader("Location", "$returnUrl?tran_ref=" + URLEncoder.encode(tranRef, "UTF-8"))
    }

    private fun body(t: Transaction, withRedirect: Boolean): Map<String, Any?> {
        val pending = withRedirect && t.status == "H"
        val (code, message) = when (t.status) {
            "A" -> "100" to "Authorised"
            "D" -> "400" to t.reason
            else -> "0" to "Pending: complete the ${if (t.page == "3ds") "3-D Secure" else "payment"} page"
        }
        return linkedMapOf(
            "tran_ref" to t.tranRef,
            "tran_type" to t.request.str("tran_type"),
            "cart_id" to t.request.str("cart_id"),
            "cart_description" to t.request.str("cart_description"),
            "cart_currency" to t.request.str("cart_currency"),
            "cart_amount" to t.request.str("cart_amount"),
            "token" to t.token,
            "redirect_url" to if (pending) "$url${t.page}/${t.tranRef}" else null,
            "return" to if (pending) returnUrl else null,
            "payment_result" to linkedMapOf(
                "response_status" to t.status, "response_code" to code,
                "response_message" to message, "transaction_time" to t.time,
            ),
            "payment_info" to linkedMapOf(
                "card_scheme" to t.card?.scheme, "card_type" to t.card?.let { "Credit" },
                "payment_description" to t.card?.mask, "payment_method" to t.paymentMethod,
                "expiryMonth" to t.card?.expMonth, "expiryYear" to t.card?.expYear,
            ),
        )
    }

    private fun ok(body: Any) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun fail(status: Int, code: String, message: String) =
        ok(mapOf("code" to code, "message" to message, "trace" to "stand-in-" + UUID.randomUUID())).setResponseCode(status)

    private fun JsonObject.str(name: String): String? =
        get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    private companion object {
        const val PAY = "payment/request"
        const val QUERY = "payment/query"

        fun luhn(pan: String) = pan.length in 12..19 && pan.all { it in '0'..'9' } &&
            pan.reversed().mapIndexed { i, c -> (c - '0').let { if (i % 2 == 1) (it * 2).let { d -> if (d > 9) d - 9 else d } else it } }
                .sum() % 10 == 0

        fun scheme(pan: String) = when {
            pan.startsWith("4") -> "Visa"
            pan.take(2) in listOf("51", "52", "53", "54", "55") -> "MasterCard"
            pan.startsWith("34") || pan.startsWith("37") -> "Amex"
            else -> "Unknown"
        }

        /** First six and last four digits shown, in groups of four: "4111 11## #### 1111". */
        fun mask(pan: String) = pan.mapIndexed { i, c -> if (i < 6 || i >= pan.length - 4) c else '#' }
            .joinToString("").chunked(4).joinToString(" ")

        /** Approved when the credential is a JSON object whose "3DS" object has a non-empty "data". */
        fun samsungPayApproved(credential: String) = runCatching {
            // Only the credential's shape is checked here; a real gateway decrypts and validates
            // the Samsung Pay payload.
            JsonParser.parseString(credential).asJsonObject.getAsJsonObject("3DS").get("data").asString.isNotEmpty()
        }.getOrDefault(false)
    }
}
