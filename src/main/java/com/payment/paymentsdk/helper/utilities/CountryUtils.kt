/*
 * Maps between ISO country codes and the display names used by the country picker, and holds the
 * zip rules for each country code. Names are built on every call in the default locale, so a name
 * only maps back to its code under the same default locale.
 */
package com.payment.paymentsdk.helper.utilities

import java.util.Locale

/**
 * ISO 3166 countries as java.util.Locale knows them, named in the default locale, and the zip
 * rules of the billing and shipping forms.
 */
object CountryUtils {
    /**
     * Built once, when the object is first used. The codes are uppercase and two letters long, so
     * a lowercase code fails every check.
     */
    private val codes = Locale.getISOCountries().toList()

    /**
     * An empty language with the code gives a locale whose displayCountry is the country's name,
     * for example "GI" gives "Gibraltar" in English.
     */
    private fun nameOf(code: String) = Locale("", code).displayCountry

    fun getCountries(): MutableList<String> = codes.map(::nameOf).sorted().toMutableList()

    /**
     * The ISO code of a country name from getCountries(); null for a name that isn't one.
     */
    fun getCountryCode(countryName: String?): String? = codes.firstOrNull { nameOf(it) == countryName }

    /**
     * A null code is not in codes, so the !! is only reached with a listed code.
     */
    fun countryNameOf(countryCode: String?): String? =
        if (isValidCountryCode(countryCode)) nameOf(countryCode!!) else null

    fun isValidCountryCode(countryCode: String?): Boolean = countryCode in codes

    /**
     * Countries without postal codes: the zip field is hidden and any zip passes.
     */
    fun getZipExemptCountries(): List<String> = listOf(
        "AE", "AG", "AO", "AW", "BF", "BI", "BJ", "BO", "BS", "BW", "BZ", "CD", "CF", "CG", "CI",
        "CK", "CM", "DJ", "DM", "ER", "FJ", "GA", "GD", "GH", "GM", "GQ", "GY", "HK", "JM", "KI",
        "KM", "KN", "KP", "LY", "ML", "MO", "MR", "MW", "NR", "NU", "QA", "RW", "SB", "SC", "SL",
        "SR", "SS", "ST", "SY", "TD", "TF", "TG", "TK", "TL", "TO", "TV", "UG", "VU", "YE", "ZW"
    )

    /**
     * Countries whose postal codes are seldom used: the zip field shows, but may stay empty.
     */
    fun getZipOptionalCountries(): List<String> = listOf(
        "BH", "EG", "IE", "IQ", "JO", "KW", "LB", "OM", "PA", "SA"
    )

    /**
     * Territories with one postal code for the whole territory: the zip must be exactly it.
     */
    fun getFixedZipCodes(): Map<String, String> = mapOf(
        "AI" to "AI-2640",
        "FK" to "FIQQ 1ZZ",
        "GI" to "GX11 1AA",
        "GS" to "SIQQ 1ZZ",
        "IO" to "BBND 1ZZ",
        "PN" to "PCRN 1ZZ",
        "SH" to "STHL 1ZZ",
        "TC" to "TKCA 1ZZ",
        "VA" to "00120"
    )
}
