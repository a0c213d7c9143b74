/*
 * Runs one alternative-payment transaction for the configuration passed through newInstance and
 * routes each outcome that ApmsViewModel reports. onCreateView inflates the layout, gives the view
 * model device info, binds the observers and sends the request, and LiveData drives every later
 * step. Success and error bodies end the flow through BaseFragment's finish calls. A response on
 * failureData opens ThreeDsFragment over the activity content, while failure and empty events only
 * show a short toast.
 */
package com.payment.paymentsdk.apms.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.payment.paymentsdk.R
import com.payment.paymentsdk.apms.model.repo.AlternativePaymentRepository
import com.payment.paymentsdk.apms.viewmodel.ApmsViewModel
import com.payment.paymentsdk.apms.viewmodel.factory.ApmsViewModelFactory
import com.payment.paymentsdk.d3s.view.ThreeDsFragment
import com.payment.paymentsdk.helper.SdkConfig
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.setVisible
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.base.BaseFragment
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor

class ThirdPartyPaymentFragment : BaseFragment() {

    /**
     * Lazy, so the arguments are read on first use, and the value is null when "ptConfig" is
     * missing.
     */
    private val configDetails by lazy {
        arguments?.getParcelable<PaymentSdkConfigurationDetails>("ptConfig")
    }

    /**
     * Scoped to this fragment, so the view model and its LiveData outlive a recreated view during
     * configuration changes.
     */
    private val viewModel: ApmsViewModel by viewModels { createViewModelFactory() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_sam_pay, container, false)
        // A missing plugin name or version falls back to an empty string instead of failing.
        viewModel.deviceInfo = pluginInfoProvider.getDeviceInfo(configDetails?.pluginName ?: "", configDetails?.pluginVersion ?: "")
        bindObservers(view)
        // configDetails!! throws if the fragment was not created through newInstance, because
        // "ptConfig" is then absent from the arguments. A view model that kept its loading state
        // across a recreated view has already sent the request.
        if (viewModel.loading.value == null) viewModel.submitTransaction(viewModel.createTransactionRequest(configDetails!!))
        return view
    }

    private fun bindObservers(view: View) {
        // Observers are tied to viewLifecycleOwner, so each recreated view gets fresh
        // subscriptions and the old ones stop with the view they update.
        viewModel.loading.observe(viewLifecycleOwner) { loading -> setProgressVisible(view, loading) }
        viewModel.successData.observe(viewLifecycleOwner) { response -> handleTransactionResult(response) }
        viewModel.failureData.observe(viewLifecycleOwner) { response -> launchThreeDs(response) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { error -> handleErrorResponse(error) }
        viewModel.failureEvent.observe(viewLifecycleOwner) { showGenericError() }
        viewModel.emptyEvent.observe(viewLifecycleOwner) { showNetworkError() }
    }

    private fun launchThreeDs(response: TransactionResponseBody) {
        val profileId = configDetails?.profileId
        // ThreeDsFragment gets this transaction's redirect URL, return URL and reference, plus the
        // configured profile id, which may be null.
        addFragment(ThreeDsFragment.newInstance(profileId, response.redirectUrl, response.returnUrl, response.tranRef, true))
    }

    private fun addFragment(fragment: Fragment) {
        // Added on top of the activity content with an empty tag, without replacing this fragment
        // or adding to the back stack.
        requireActivity().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "").commit()
    }

    private fun handleTransactionResult(response: TransactionResponseBody) {
        finishWithResponse(response)
    }

    private fun handleErrorResponse(error: ErrorResponseBody) {
        finishWithError(error)
    }

    private fun showGenericError() {
        Toast.makeText(requireContext(), getString(R.string.payment_sdk_error_generic), Toast.LENGTH_SHORT).show()
    }

    private fun showNetworkError() {
        Toast.makeText(requireContext(), getString(R.string.payment_sdk_error_network), Toast.LENGTH_SHORT).show()
    }

    private fun setProgressVisible(view: View, visible: Boolean?) {
        // A null loading value counts as not loading, so the bar stays hidden until the view model
        // posts true.
        view.findView<ProgressBar>(R.id.progress_bar).setVisible(visible == true)
    }

    companion object {
        fun newInstance(ptConfig: PaymentSdkConfigurationDetails): ThirdPartyPaymentFragment {
            val fragment = ThirdPartyPaymentFragment()
            val bundle = Bundle()
            bundle.putParcelable("ptConfig", ptConfig)
            fragment.arguments = bundle
            return fragment
        }

        private fun createViewModelFactory(): ApmsViewModelFactory {
            // Each call builds a fresh repository whose AesEncryptor receives SdkConfig.authToken
            // as read at that moment.
            return ApmsViewModelFactory(AlternativePaymentRepository(AesEncryptor(SdkConfig.authToken)))
        }
    }
}
