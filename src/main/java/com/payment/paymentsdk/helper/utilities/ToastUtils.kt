/*
 * Shows a message in a long-duration toast on the given context.
 */
package com.payment.paymentsdk.helper.utilities

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
