/*
 * Converts a card discount into the CardDiscounts request model.
 */
@file:JvmName("PaymentSdkCardDiscountKt")

package com.payment.paymentsdk.integrationmodels

import com.payment.paymentsdk.sharedclasses.model.request.CardDiscounts

fun PaymentSdkCardDiscount.toCardDiscounts(): CardDiscounts {
    // The value goes in the second argument when isPercentage is true and in the first otherwise,
    // with the other left null; cards ["a","b"] become "a,b".
    return if (isPercentage)
        CardDiscounts(null, discountValue, discountCards.joinToString(","), discountTitle)
    else
        CardDiscounts(discountValue, null, discountCards.joinToString(","), discountTitle)
}
