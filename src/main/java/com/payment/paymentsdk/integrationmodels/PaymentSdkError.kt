/*
 * Error result whose code and message may be null; the trace defaults to null.
 */
package com.payment.paymentsdk.integrationmodels

data class PaymentSdkError (val code:Int?, val msg:String?, val trace:String? = null)
