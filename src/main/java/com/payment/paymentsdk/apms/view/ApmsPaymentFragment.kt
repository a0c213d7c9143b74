/*
 * Starts an alternative payment as soon as its view is built and turns the view model's results
 * into screen actions. The configuration arrives through the fragment arguments and is read
 * lazily. It first supplies the plugin name and version for device info and then builds the
 * transaction request. Each LiveData result gets a handler: success or error finishes the flow, a
 * redirect opens a ThreeDsFragment over the screen, and a failure or empty result shows a toast.
 */
package com.payment.paymentsdk.apms.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.payment.paymentsdk.sharedclasses.base.PaymentBaseFragment
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor

internal class ApmsPaymentFragment : PaymentBaseFragment() {

    companion object {

        /**
         * The "ptConfig" key must match the one the lazy ptConfig property reads back.
         */
        fun newInstance(ptConfig: PaymentSdkConfigurationDetails): ApmsPaymentFragment {
            val apmsPaymentFragment = ApmsPaymentFragment()
            val args = Bundle()
            args.putParcelable("ptConfig", ptConfig)
            apmsPaymentFragment.arguments = args
            return apmsPaymentFragment
        }

    }

    /**
     * The arguments are read on first use. The value is null when the fragment was not built
     * through newInstance, and then the ptConfig!! call in onCreateView throws.
     */
    private val ptConfig: PaymentSdkConfigurationDetails? by lazy {
        arguments?.getParcelable("ptConfig")
    }

    /**
     * The factory runs only when the view model is first created, so the AesEncryptor uses
     * SdkConfig.authToken as it stood at that moment.
     */
    private val viewModel by viewModels<ApmsViewModel> {
        ApmsViewModelFactory(
            AlternativePaymentRepository(
                AesEncryptor(SdkConfig.authToken)
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_sam_pay, container, false)

        // A missing config or plugin field falls back to an empty string, so device info is still
        // collected.
        val pluginName = ptConfig?.pluginName ?: ""
        val pluginVersion = ptConfig?.pluginVersion ?: ""
        viewModel.deviceInfo = pluginInfoProvider.getDeviceInfo(pluginName, pluginVersion)

        // Every creation of the view, including a recreation, registers the observers again and
        // submits a new transaction.
        observeViewModel(view)
        viewModel.submitTransaction(viewModel.createTransactionRequest(ptConfig!!))
        return view
    }

    private fun observeViewModel(view: View) {
        viewModel.loading.observe(viewLifecycleOwner, FragmentFunctionObserver { progress ->
            view.findView<View>(R.id.progress_bar).setVisible(progress)
        })
        // The !! throws if a null response is posted as success.
        viewModel.successData.observe(
            viewLifecycleOwner,
            FragmentFunctionObserver { transactionResponse -> finishWithTransaction(transactionResponse!!) }
        )
        // A redirect hands the URLs to ThreeDsFragment, flagged as an APM flow.
        viewModel.failureData.observe(
            viewLifecycleOwner,
            FragmentFunctionObserver { transactionResponse ->
                val d3sFragment = ThreeDsFragment.newInstance(
                    profileId = ptConfig?.profileId,
                    redirectUrl = transactionResponse.redirectUrl,
                    returnUrl = transactionResponse.returnUrl,
                    tranRef = transactionResponse.tranRef,
                    isApm = true
                )
                // The fragment is added over the activity's content view rather than replacing it,
                // so this fragment stays underneath.
                addFragment(d3sFragment)
            }
        )
        viewModel.errorEvent.observe(
            viewLifecycleOwner,
            FragmentFunctionObserver { errorResponseBody -> finishWithError(errorResponseBody) }
        )
        // A failure and an empty result only show a short toast, leave the flow open and ignore
        // the posted value.
        viewModel.failureEvent.observe(viewLifecycleOwner, FragmentFunctionObserver {
            Toast.makeText(
                requireContext(),
                getString(R.string.payment_sdk_error_generic),
                Toast.LENGTH_SHORT
            ).show()
        })
        viewModel.emptyEvent.observe(viewLifecycleOwner, FragmentFunctionObserver {
            Toast.makeText(
                requireContext(),
                getString(R.string.payment_sdk_error_network),
                Toast.LENGTH_SHORT
            ).show()
        })
    }

    /**
     * This uses the activity's fragment manager, so the added fragment's lifetime follows the
     * activity rather than this fragment.
     */
    private fun addFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .add(android.R.id.content, fragment, "")
            .commit()
    }
}
