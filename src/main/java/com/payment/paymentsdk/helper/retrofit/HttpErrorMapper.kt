/*
 * Gives TransactionService the raw error body of a failed HTTP answer, which it parses as
 * ErrorResponseBody.
 */
package com.payment.paymentsdk.helper.retrofit

import retrofit2.HttpException

/**
 * Reads the JSON error body of an HTTP error answer; null when there is none.
 */
object HttpErrorMapper {
    fun toErrorJson(ex: HttpException): String? = ex.response()?.errorBody()?.string()
}
