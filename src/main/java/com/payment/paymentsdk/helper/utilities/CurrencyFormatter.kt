/*
 * Turns an ISO 4217 currency code into its symbol for the first locale of the context's
 * configuration.
 */
package com.payment.paymentsdk.helper.utilities

import android.content.Context
import java.util.Currency
import java.util.Locale

/**
 * Shows amounts in the currency of the context's locale.
 */
class CurrencyFormatter(private val context: Context) {
    /**
     * The symbol of an ISO 4217 code, e.g. "$" for USD in an English locale; an unknown code is
     * shown as it is, a null one as an empty string.
     */
    fun getCurrencySymbol(currencyCode: String?): String {
        currencyCode ?: return ""
        val locale: Locale = context.resources.configuration.locales[0]
        return try {
            // Uppercased with Locale.ROOT so that "usd" resolves like "USD", whatever the default
            // locale is.
            Currency.getInstance(currencyCode.uppercase(Locale.ROOT)).getSymbol(locale)
        } catch (e: IllegalArgumentException) {
            currencyCode
        }
    }
}
