/*
 * Runs a token payment screen. It reads its configuration from the fragment arguments, submits the
 * transaction once when the view is created, and shows a progress bar while the view model reports
 * loading. Outcomes arrive through view-model LiveData: a result finishes with the response, and a
 * transaction error opens a 3DS fragment on top. An error body finishes with that error, while
 * failure or empty events show a toast and leave the screen open. Observers are registered just
 * before the request is submitted.
 */
package com.payment.paymentsdk.tokenizationpayment.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.payment.paymentsdk.R
import com.payment.paymentsdk.d3s.view.ThreeDsFragment
import com.payment.paymentsdk.helper.SdkConfig
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.sharedclasses.base.BaseFragment
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor
import com.payment.paymentsdk.tokenizationpayment.model.repo.TokenizationRepository
import com.payment.paymentsdk.tokenizationpayment.viewmodel.TokenizationViewModel
import com.payment.paymentsdk.tokenizationpayment.viewmodel.factory.TokenizationViewModelFactory

class TokenizationFragment : BaseFragment() {

    private lateinit var loadingProgressBar: ProgressBar

    /**
     * Read lazily, once, on first access; null when the fragment was not made through newInstance.
     */
    private val config: PaymentSdkConfigurationDetails?  by lazy {
        arguments?.getParcelable("ptConfig")
    }

    private val viewModel: TokenizationViewModel by viewModels {
        // The repository's encryptor is keyed with SdkConfig.authToken as it stands when the view
        // model is first requested.
        TokenizationViewModelFactory(TokenizationRepository(AesEncryptor(SdkConfig.authToken)))
    }

    companion object {
        fun newInstance(ptConfig: PaymentSdkConfigurationDetails): TokenizationFragment {
            val fragment = TokenizationFragment()
            // This key must match the one read by config.
            val args = Bundle().apply { putParcelable("ptConfig", ptConfig) }
            fragment.arguments = args
            return fragment
        }
    }

    private fun observeViewModel() {
        viewModel.loading.observe(viewLifecycleOwner) { isLoading -> toggleLoading(isLoading) }
        viewModel.transactionResult.observe(viewLifecycleOwner) { handleTransactionSuccess(it!!) }
        // An error response goes to the 3DS screen using its redirectUrl, returnUrl and tranRef
        // instead of finishing the flow.
        viewModel.transactionError.observe(viewLifecycleOwner) { navigateTo3ds(it) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { handleError(it) }
        // Both toast events leave this fragment showing without finishing the flow.
        viewModel.failureEvent.observe(viewLifecycleOwner) { showGenericError() }
        viewModel.emptyEvent.observe(viewLifecycleOwner) { showNetworkError() }
    }

    private fun toggleLoading(show: Boolean) {
        // GONE takes the bar out of the layout rather than only hiding it.
        loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun handleError(errorBody: ErrorResponseBody) {
        // Handle error
        this.finishWithError(errorBody)
    }

    private fun handleTransactionSuccess(response: TransactionResponseBody) {

        this.finishWithResponse(response)
    }


    private fun navigateTo3ds(response: TransactionResponseBody) {
        // Null when config is missing; it is passed to the 3DS fragment as is.
        val profileId = this.config?.profileId
        val threeDsFragment: ThreeDsFragment =
            ThreeDsFragment.newInstance(
                profileId,
                response.redirectUrl,
                response.returnUrl,
                response.tranRef
            )
        addFragment(threeDsFragment)
    }

    /**
     * add fragment to activity
     */
    private fun addFragment(fragmentClass: Fragment) {
        /**
         * start threeDs fragment
         */
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        // On the back stack, so Back removes the 3DS fragment and shows this one again. Using add
        // rather than replace keeps this fragment alive underneath.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.add(android.R.id.content, fragmentClass, "").commit()
    }

    private fun showGenericError() {
        Toast.makeText(
            requireContext(),
            getString(R.string.payment_sdk_error_generic),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun showNetworkError() {
        Toast.makeText(
            requireContext(),
            getString(R.string.payment_sdk_error_network),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_sam_pay, container, false)
        // Missing config or plugin values fall back to empty name and version strings.
        viewModel.deviceInfo = pluginInfoProvider.getDeviceInfo(config?.pluginName ?: "", config?.pluginVersion ?: "")
        observeViewModel()
        // Throws unless the fragment was created through newInstance with a "ptConfig" argument.
        // A view model that kept its loading state across a recreated view has already sent it.
        if (viewModel.loading.value == null) viewModel.submitTransaction(viewModel.createTransactionRequest(config!!))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned after onCreateView has registered the observers. Observers tied to
        // viewLifecycleOwner get values only once the view lifecycle is started, which happens
        // after this.
        loadingProgressBar = view.findViewById(R.id.progress_bar)
    }

}
