package com.payment.paymentsdk.sharedclasses.model.response

import com.payment.paymentsdk.integrationmodels.PaymentSdkPaymentInfo

/**
 * Maps to the integration model class
 */
fun PaymentInfo.toPaymentSdkPaymentInfo() =
   PaymentSdkPaymentInfo(
      cardScheme = cardScheme,
      cardType = cardType,
      paymentDescription = paymentDescription,
      payment_method = payment_method,
      expiryMonth = expiryMonth,
      expiryYear = expiryYear
   )
