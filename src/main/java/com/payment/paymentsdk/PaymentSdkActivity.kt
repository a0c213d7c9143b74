/*
 * Hosts a payment session. A static start function stores the caller's callback and launches the
 * activity, with the configuration and the Samsung Pay and APM flags as extras. On a fresh create
 * the activity asks PaymentConfigViewModel to validate the configuration; a valid result leads to
 * configure and validateConfig, and whichever of the view model's screen LiveData then fires
 * decides which payment screen replaces the content. Screens end the payment through the
 * ActivityReturnResult functions, each of which calls the stored callback and finishes, and they
 * drive the single session timer through CountdownHost and PaymentProgressListener.
 */
package com.payment.paymentsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.payment.paymentsdk.apms.view.ThirdPartyPaymentFragment
import com.payment.paymentsdk.creditcard.view.CreditCardFragment
import com.payment.paymentsdk.helper.utilities.ToastUtils
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails
import com.payment.paymentsdk.sharedclasses.interfaces.ActivityReturnResult
import com.payment.paymentsdk.sharedclasses.interfaces.CallbackPaymentInterface
import com.payment.paymentsdk.sharedclasses.sealed.ValidationState
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator
import com.payment.paymentsdk.tokenizationpayment.view.SamPayFragment
import com.payment.paymentsdk.tokenizationpayment.view.TokenizationFragment

class PaymentSdkActivity : AppCompatActivity(), ActivityReturnResult, PaymentProgressListener, CountdownHost {
    /**
     * The keys must match the ones the start functions put on the intent.
     */
    private val ptConfig by lazy { intent.getParcelableExtra<PaymentSdkConfigurationDetails>("configData") }
    private val isSamPay by lazy { intent.getBooleanExtra("samPay", false) }
    private val isApms by lazy { intent.getBooleanExtra("apms", false) }
    /**
     * The validator is built from ptConfig, so the lazy configuration is read from the intent when
     * the view model is first created.
     */
    private val viewModel by viewModels<PaymentConfigViewModel> {
        PaymentConfigViewModelFactory(application, PaymentConfigValidator(ptConfig))
    }

    /**
     * Set only by setPaymentInProgress and read only when the session timer finishes.
     */
    private var paymentInProgress = false
    private var countdownTimer: CountDownTimer? = null

    @Keep
    companion object {
        /**
         * Ten minutes, used as both the total and the tick interval; ticks are ignored, and only
         * onFinish acts.
         */
        private const val SESSION_MILLIS = 10 * 60 * 1000L

        @JvmStatic
        internal var mCallback: CallbackPaymentInterface? = null

        @JvmStatic
        @SuppressLint("KotlinNullnessAnnotation")
        fun startCardPayment(
            @NonNull context: Activity,
            @NonNull ptConfigData: PaymentSdkConfigurationDetails,
            @NonNull callback: CallbackPaymentInterface
        ) = start(context, ptConfigData, callback, samPay = false, apms = false)

        /**
         * The Samsung Pay token travels in the configuration, where the Samsung Pay screen reads it.
         */
        @JvmStatic
        @SuppressLint("KotlinNullnessAnnotation")
        fun startSamsungPayment(
            @NonNull context: Activity,
            @NonNull ptConfigData: PaymentSdkConfigurationDetails,
            samsungPayToken: String?,
            @NonNull callback: CallbackPaymentInterface
        ) = start(context, ptConfigData.copy(samsungPayToken = samsungPayToken), callback, samPay = true, apms = false)

        @JvmStatic
        @SuppressLint("KotlinNullnessAnnotation")
        fun startAlternativePaymentMethods(
            @NonNull context: Activity,
            @NonNull ptConfigData: PaymentSdkConfigurationDetails,
            @NonNull callback: CallbackPaymentInterface
        ) = start(context, ptConfigData, callback, samPay = false, apms = true)

        private fun start(
            context: Activity, ptConfigData: PaymentSdkConfigurationDetails, callback: CallbackPaymentInterface,
            samPay: Boolean, apms: Boolean
        ) {
            // Stored statically before the activity starts, as QuerySdkActivity does.
            mCallback = callback
            // The Samsung Pay and APM flags are passed on to the view model's validation calls;
            // both false means the card flow.
            val mIntent = Intent(context, PaymentSdkActivity::class.java)
                .putExtra("configData", ptConfigData)
                .putExtra("samPay", samPay)
                .putExtra("apms", apms)
            context.startActivity(mIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing callback only shows a toast. The flow still runs, but the return functions use
        // ?., so its outcome then reaches no one.
        if (mCallback == null)
            ToastUtils.showToast(this, getString(R.string.payment_sdk_error_missing_payment_callback))

        // After a configuration change the fragment manager restores the screen that was shown.
        if (savedInstanceState != null) return
        // Observers are attached only on a fresh create. The chain starts with updateValidation,
        // and onValidation handles its result.
        observeViewModel()
        // Samsung Pay and APMs have no card form to collect a holder name, so the billing name is
        // required; APMs also need their method list.
        viewModel.updateValidation(isSamPay || isApms, isApms)
    }

    private fun observeViewModel() {
        // Each observer maps one view-model outcome to an action. A Samsung Pay token error ends
        // the payment with code -1, and each of the other four shows a screen built from the same
        // configuration.
        viewModel.validationResultLiveData.observe(this, this::onValidation)
        viewModel.samPayErrorLiveData.observe(this) {
            returnErrorToTheCaller(PaymentSdkError(-1, getString(R.string.payment_sdk_error_samsung_pay_token)))
        }
        viewModel.tokenLiveData.observe(this) { showScreen(SamPayFragment.newInstance(ptConfig!!)) }
        viewModel.errorLiveData.observe(this) { showScreen(CreditCardFragment.newInstance(ptConfig!!)) }
        viewModel.pendingLiveData.observe(this) { showScreen(TokenizationFragment.newInstance(ptConfig!!)) }
        viewModel.alternativePaymentLiveData.observe(this) { showScreen(ThirdPartyPaymentFragment.newInstance(ptConfig!!)) }
    }

    /**
     * Anything other than AllValidState ends the payment with code -1 and the state's text as the
     * message; a null state gives the message null.
     */
    private fun onValidation(state: ValidationState?) {
        if (state != ValidationState.AllValidState) {
            returnErrorToTheCaller(PaymentSdkError(-1, state.toString()))
            return
        }
        // validateConfig gets the Samsung Pay token from the configuration itself, where
        // startSamsungPayment copied it.
        viewModel.configure(ptConfig!!)
        viewModel.validateConfig(ptConfig!!, ptConfig!!.samsungPayToken, isSamPay, isApms)
    }

    private fun showScreen(fragment: Fragment) {
        // A payment that already ended (e.g. on a malformed Samsung Pay token) shows no screen.
        if (isFinishing) return
        // replace on android.R.id.content swaps out any earlier screen rather than stacking it,
        // and no back-stack entry is added.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, "").commit()
    }

    /**
     * The three return functions share one order: report to the stored callback, then cancel the
     * timer and finish.
     */
    override fun returnPaymentFinishedToTheCaller(details: PaymentSdkTransactionDetails) {
        mCallback?.onPaymentFinish(details)
        endPayment()
    }

    override fun returnErrorToTheCaller(error: PaymentSdkError) {
        mCallback?.onError(error)
        endPayment()
    }

    override fun returnCancelToTheCaller() {
        mCallback?.onPaymentCancel()
        endPayment()
    }

    private fun endPayment() {
        cancelCountdownTimer()
        finish()
    }

    override fun setPaymentInProgress(inProgress: Boolean) {
        paymentInProgress = inProgress
    }

    /**
     * When the session runs out while no payment is being processed, the payment ends as cancelled.
     */
    override fun startCountdownTimer() {
        // Cancelling first keeps at most one timer running, so calling this again restarts the
        // full session.
        countdownTimer?.cancel()
        countdownTimer = object : CountDownTimer(SESSION_MILLIS, SESSION_MILLIS) {
            override fun onTick(millisUntilFinished: Long) = Unit

            override fun onFinish() {
                // A timer that ends while a payment is being processed does nothing and is not
                // restarted here.
                if (paymentInProgress) return
                ToastUtils.showToast(this@PaymentSdkActivity, getString(R.string.payment_sdk_session_expired))
                // Expiry is reported as a cancel, which also finishes the activity.
                returnCancelToTheCaller()
            }
        }.start()
    }

    override fun cancelCountdownTimer() {
        countdownTimer?.cancel()
    }
}
