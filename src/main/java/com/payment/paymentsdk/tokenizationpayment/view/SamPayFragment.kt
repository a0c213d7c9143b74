/*
 * Runs a Samsung Pay token payment as a screen that shows a progress bar while a view model
 * processes the transaction. The payment config is passed in the fragment arguments and feeds both
 * the view model factory and the start of the transaction. The view model reports back through
 * observed streams. Success or error ends the flow through the base fragment. A redirect result
 * opens a 3DS screen on top, and failure or empty results only show a toast.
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
import com.payment.paymentsdk.sharedclasses.base.PaymentBaseFragment
import com.payment.paymentsdk.samsungpay.model.repo.SamsungPayRepository
import com.payment.paymentsdk.samsungpay.viewmodel.SamsungPayViewModel
import com.payment.paymentsdk.samsungpay.viewmodel.factory.SamsungPayViewModelFactory
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator

internal class SamPayFragment : PaymentBaseFragment() {

    /**
     * Read lazily from the arguments written by newInstance, so it is null if the fragment was
     * built any other way.
     */
    private val config by lazy {
        arguments?.getParcelable<PaymentSdkConfigurationDetails>("ptConfig")
    }

    /**
     * The factory lambda runs on the first access to viewModel, which happens in onCreateView. The
     * repository's encryptor is keyed with the SDK auth token held at that moment.
     */
    private val viewModel by viewModels<SamsungPayViewModel> {
        val transactionRepository = SamsungPayRepository(
            AesEncryptor(SdkConfig.authToken)
        )
        SamsungPayViewModelFactory(transactionRepository, PaymentConfigValidator(config), config)
    }
    private lateinit var loadingProgressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sam_pay, container, false)
        val pluginName = config?.pluginName ?: ""
        val pluginVersion = config?.pluginVersion ?: ""
        // Device info is assigned before startTransaction, so it is already set when the
        // transaction begins.
        viewModel.deviceInfo = pluginInfoProvider.getDeviceInfo(pluginName, pluginVersion)
        observeViewModel()
        // The `!!` throws if there are no "ptConfig" arguments, so newInstance is a precondition.
        viewModel.startTransaction(config!!.samsungPayToken)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingProgressBar = view.findViewById(R.id.progress_bar)
    }

    /**
     * These observers are registered in onCreateView, before onViewCreated assigns
     * loadingProgressBar. LiveData only delivers once viewLifecycleOwner is started, which comes
     * after onViewCreated, so the lateinit field is set by the first callback.
     */
    private fun observeViewModel() {
        viewModel.loading.observe(viewLifecycleOwner) {
            loadingProgressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.successResult.observe(viewLifecycleOwner) {
            finishWithTransaction(it)
        }

        // Opens the 3DS screen over this one, using the profile from config and the URLs and
        // reference from the result.
        viewModel.declinedResult.observe(viewLifecycleOwner) {
            addFragment(
                ThreeDsFragment.newInstance(
                    profileId = config?.profileId,
                    redirectUrl = it.redirectUrl,
                    returnUrl = it.returnUrl,
                    tranRef = it.tranRef
                )
            )
        }

        // errorEvent ends the flow, while failureEvent and emptyEvent below only show a toast and
        // leave this screen open.
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            finishWithError(it)
        }

        viewModel.failureEvent.observe(viewLifecycleOwner) {
            Toast.makeText(
                requireContext(),
                getString(R.string.payment_sdk_error_generic),
                Toast.LENGTH_SHORT
            ).show()
        }
        viewModel.emptyEvent.observe(viewLifecycleOwner) {
            Toast.makeText(
                requireContext(),
                getString(R.string.payment_sdk_error_network),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Adds the fragment over the whole activity content instead of replacing this one, and records
     * it on the back stack so Back removes it and returns here.
     */
    private fun addFragment(fragment: Fragment) {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.add(android.R.id.content, fragment, "").commit()
    }

    companion object SamPayFragmentFactory {
        fun newInstance(ptConfig: PaymentSdkConfigurationDetails): SamPayFragment {
            val samPayFragment = SamPayFragment()
            val bundle = Bundle()
            // The key must match the one config reads.
            bundle.putParcelable("ptConfig", ptConfig)
            samPayFragment.arguments = bundle
            return samPayFragment
        }
    }
}
