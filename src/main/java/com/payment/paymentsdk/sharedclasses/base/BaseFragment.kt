/*
 * Shared base for payment fragments that report a result to the host activity and track whether a
 * payment is in progress. Each finish method passes its result through ActivityReturnResult and
 * then clears the progress flag. The flag is also pushed to the activity when the activity
 * implements PaymentProgressListener. The host must implement ActivityReturnResult, or the cast
 * throws.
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

open class BaseFragment : Fragment(), PaymentProgressListener {

    /**
     * Created on first access, which must happen while the fragment is attached, because
     * requireActivity throws otherwise.
     */
    val pluginInfoProvider: PluginInfoProvider by lazy { createPluginInfoProvider() }

    private fun createPluginInfoProvider(): PluginInfoProvider {
        return PluginInfoProvider(requireActivity())
    }

    /**
     * Starts as true, so the fragment counts as busy until a finish method or hideProgress clears
     * the flag.
     */
    private var inProgress: Boolean = true

    private fun setInProgress(isInProgress: Boolean) {
        this.inProgress = isInProgress
        (activity as? PaymentProgressListener)?.setPaymentInProgress(isInProgress)
    }

    /**
     * Updates only the local flag and does not forward it, so an activity that calls this is not
     * called back.
     */
    override fun setPaymentInProgress(inProgress: Boolean) {
        this.inProgress = inProgress
    }

    fun finishWithResponse(response: TransactionResponseBody) {
        (requireActivity() as ActivityReturnResult).returnPaymentFinishedToTheCaller(
            response.toPaymentSdkTransactionDetails()
        )
        setInProgress(false)
    }

    fun cancelPayment() {
        (requireActivity() as ActivityReturnResult).returnCancelToTheCaller()
        setInProgress(false)
    }

    /**
     * The code string is parsed leniently: "401" becomes 401, while a null or non-numeric code
     * such as "E1" becomes null.
     */
    fun finishWithError(errorResp: ErrorResponseBody?) {

        (requireActivity() as ActivityReturnResult).returnErrorToTheCaller(
            PaymentSdkError(
                errorResp?.code?.toIntOrNull(),
                errorResp?.msg,
                errorResp?.trace
            )
        )
        setInProgress(false)
    }

    /**
     * Validation failures always carry code -1 and no trace.
     */
    fun finishWithValidationError(validationMsg: String) {
        (requireActivity() as ActivityReturnResult).returnErrorToTheCaller(
            PaymentSdkError(-1, validationMsg, null)
        )
        setInProgress(false)
    }

    fun showProgress() {
        setInProgress(true)
    }

    fun hideProgress() {
        setInProgress(false)
    }
}
