/*
 * Reports the tapped list item by its string value.
 */
package com.payment.paymentsdk.helper.listeners

/**
 * Told which item of a selection list was tapped.
 */
interface CountrySelectionListener {
    fun onCountrySelected(item: String)
}
