/*
 * Maps the Parcelable approval settings onto the CardApproval request model, passing its three
 * values positionally in declaration order.
 */
@file:JvmName("PaymentSdkCardApprovalKt")

package com.payment.paymentsdk.integrationmodels

import com.payment.paymentsdk.sharedclasses.model.request.CardApproval

fun PaymentSdkCardApproval.toCardApproval(): CardApproval = CardApproval(validationUrl, binLength, blockIfNoResponse)
