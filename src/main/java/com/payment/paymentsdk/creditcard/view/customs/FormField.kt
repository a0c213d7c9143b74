/*
 * Eight constants, one per form input; their ordinals follow this declaration order.
 */
package com.payment.paymentsdk.creditcard.view.customs

/**
 * The fields of the billing and shipping forms.
 */
enum class FormField {
    COUNTRY,
    CITY,
    STATE,
    ADDRESS,
    ZIP,
    NAME,
    PHONE,
    EMAIL
}
