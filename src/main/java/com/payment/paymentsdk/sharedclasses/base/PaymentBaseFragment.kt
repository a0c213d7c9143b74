/*
 * Gives payment screens one shared way to end a payment. Each finish method hands a result
 * (transaction details, a cancel or an error) to the hosting activity, which is cast to
 * ActivityReturnResult, and then clears the in-progress flag. The flag lives in paymentInProgress
 * and is copied to the activity through updatePaymentInProgress when the activity is a
 * PaymentProgressListener. showProgress and hideProgress use the same path. The finish methods
 * call requireActivity, so they must run while the fragment is attached.
 */
package com.payment.paymentsdk.sharedclasses.base

import androidx.fragment.app.Fragment
import com.payment.paymentsdk.PaymentProgressListener
import com.payment.paymentsdk.helper.utilities.PluginInfoProvider
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.sharedclasses.interfaces.ActivityReturnResult
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.toPaymentSdkTransactionDetails

internal open class PaymentBaseFragment : Fragment(), PaymentProgressListener {

    /**
     * Built on first use from the activity, so the first access must happen while the fragment is
     * attached.
     */
    val pluginInfoProvider: PluginInfoProvider by lazy { PluginInfoProvider(requireActivity()) }

    /**
     * Starts as true, so the fragment counts as mid-payment until a finish method or hideProgress
     * runs.
     */
    private var paymentInProgress: Boolean = true

    final override fun setPaymentInProgress(inProgress: Boolean) {
        this.paymentInProgress = inProgress
    }

    fun finishWithTransaction(response: TransactionResponseBody) {
        (requireActivity() as ActivityReturnResult)
            .returnPaymentFinishedToTheCaller(response.toPaymentSdkTransactionDetails())
        updatePaymentInProgress(false)
    }

    fun cancelPayment() {
        (requireActivity() as ActivityReturnResult)
            .returnCancelToTheCaller()
        updatePaymentInProgress(false)
    }

    fun finishWithError(errorResp: ErrorResponseBody?) {
        (requireActivity() as ActivityReturnResult)
            .returnErrorToTheCaller(
                PaymentSdkError(
                    errorResp?.code?.toIntOrNull(),
                    errorResp?.msg,
                    errorResp?.trace
                )
            )
        updatePaymentInProgress(false)
    }

    fun finishWithValidationError(validationMsg: String) {
        (requireActivity() as ActivityReturnResult)
            .returnErrorToTheCaller(PaymentSdkError(-1, validationMsg, null))
        updatePaymentInProgress(false)
    }

    // Keeps the hosting activity's in-progress flag in step with this fragment's
    private fun updatePaymentInProgress(progress: Boolean) {
        // A detached fragment or a host that isn't a PaymentProgressListener only updates the local flag.
        paymentInProgress = progress
        (activity as? PaymentProgressListener)?.setPaymentInProgress(paymentInProgress)
    }

    fun showProgress() {
        updatePaymentInProgress(true)
    }

    fun hideProgress() {
        updatePaymentInProgress(false)
    }
}
