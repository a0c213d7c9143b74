/*
 * Holds the regions that RegionConfig stores for the current merchant.
 */
package com.payment.paymentsdk.integrationmodels

/**
 * The region of the merchant's account, taken from the merchant country.
 */
enum class PaymentSdkRegion {
    UAE,
    EGYPT,
    IRAQ,
    JORDAN,
    KUWAIT,
    OMAN,
    KSA,
    GLOBAL
}
