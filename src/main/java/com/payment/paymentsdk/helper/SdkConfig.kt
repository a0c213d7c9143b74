/*
 * Holds mutable SDK settings in companion fields, shared across the whole process.
 */
package com.payment.paymentsdk.helper

abstract class SdkConfig {
    companion object {
        var serverKey: String = ""
        var authToken: String = ""
        var isDebugMode: Boolean = false
        var isSandboxMode: Boolean = false
    }
}
