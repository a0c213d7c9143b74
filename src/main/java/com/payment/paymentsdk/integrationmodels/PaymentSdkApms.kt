package com.payment.paymentsdk.integrationmodels

/**
 * Payment SDK APMs
 */
enum class PaymentSdkApms {
  /**
   * Renaming or reordering entries changes their names and ordinals.
   */
  UNION_PAY,
  STC_PAY,
  VALU,
  MEEZA_QR,
  OMAN_NET,
  KNET_CREDIT,
  FAWRY,
  KNET_DEBIT,
  URPAY,
  AMAN,
  GOOGLE_PAY,
  SAMSUNG_PAY,
  SOUHOOLA,
  TABBY,
  TAMARA,
}

/**
 * The gateway's name of the method: lower case without underscores, e.g. STC_PAY is "stcpay".
 */
fun PaymentSdkApms.getName(): String = name.lowercase().replace("_", "")
