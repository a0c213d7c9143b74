/*
 * Tokenise options carried in the configuration's tokeniseType, which defaults to NONE.
 */
package com.payment.paymentsdk.integrationmodels

/**
 * Whether the card is saved as a token: never, always, or at the payer's choice.
 */
enum class PaymentSdkTokenise {
    NONE,
    MERCHANT_MANDATORY,
    USER_MANDATORY,
    USER_OPTIONAL,
    USER_OPTIONAL_DEFAULT_ON
}
