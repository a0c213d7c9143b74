/*
 * Holds one region for the whole process; each setRegion call replaces the previous value, and
 * nothing resets it to null.
 */
package com.payment.paymentsdk.sharedclasses

import com.payment.paymentsdk.integrationmodels.PaymentSdkRegion

/**
 * The region chosen from the merchant country of the last payment or query; null until one is set.
 */
object RegionConfig {
    private var region: PaymentSdkRegion? = null

    fun setRegion(region: PaymentSdkRegion) {
        this.region = region
    }

    fun getRegion(): PaymentSdkRegion? = region
}
