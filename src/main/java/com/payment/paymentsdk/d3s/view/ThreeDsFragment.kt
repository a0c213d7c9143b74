/*
 * Runs the WebView stage of a payment. newInstance packs the profile, page URL, return URL,
 * transaction reference and APM flag into the arguments, and onCreateView loads the page. A
 * WebViewClient watches navigations: a URL starting with the return URL stops loading and asks
 * TransactionViewModel to query the transaction. The view model's LiveData then show progress, or
 * end the payment through finishWithResponse or finishWithError.
 */
package com.payment.paymentsdk.d3s.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.payment.paymentsdk.R
import com.payment.paymentsdk.d3s.model.repo.D3sRepository
import com.payment.paymentsdk.d3s.viewmodel.TransactionViewModel
import com.payment.paymentsdk.d3s.viewmodel.factory.TransactionViewModelFactory
import com.payment.paymentsdk.helper.SdkConfig
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.setVisible
import com.payment.paymentsdk.sharedclasses.base.BaseFragment
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor

/**
 * Shows the 3-D Secure page, or an APM's payment page, in a WebView. When the page sends the payer
 * to the return URL, the transaction is queried and the payment ends with its result.
 */
class ThreeDsFragment : BaseFragment() {

    /**
     * The encryptor takes SdkConfig.authToken when the view model is first created.
     */
    private val viewModel by viewModels<TransactionViewModel> {
        TransactionViewModelFactory(D3sRepository(AesEncryptor(SdkConfig.authToken)))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_three_ds, container, false)
        val args = requireArguments()
        val returnUrl = args.getString(RETURN_URL)
        // Observers are attached before the client is set and the page is loaded.
        observeViewModel(view)
        view.findView<WebView>(R.id.payment_sdk_web_view).apply {
            settings.javaScriptEnabled = true
            // DOM storage is on only for APM pages; JavaScript is on for both kinds.
            settings.domStorageEnabled = args.getBoolean(IS_APM)
            webViewClient = object : WebViewClient() {
                @Deprecated("Also reached through the WebResourceRequest overload")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Other URLs load normally, and so does any URL when no return URL was given.
                    // Prefix matching also accepts a return URL followed by extra characters, such
                    // as query parameters.
                    if (returnUrl.isNullOrEmpty() || !url.startsWith(returnUrl)) return false
                    view.stopLoading()
                    // Missing arguments become empty strings rather than null.
                    viewModel.queryTransaction(args.getString(TRAN_REF) ?: "", args.getString(PROFILE_ID) ?: "")
                    return true
                }
            }
            loadUrl(args.getString(REDIRECT_URL) ?: "")
        }
        return view
    }

    private fun observeViewModel(view: View) {
        viewModel.loading.observe(viewLifecycleOwner) { view.findView<View>(R.id.progress_bar).setVisible(it) }
        viewModel.result.observe(viewLifecycleOwner) { finishWithResponse(it) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { finishWithError(it) }
        // Failures and empty answers both end with code -1 and differ only in the message.
        viewModel.failureEvent.observe(viewLifecycleOwner) {
            finishWithError(ErrorResponseBody("-1", getString(R.string.payment_sdk_error_generic)))
        }
        viewModel.emptyEvent.observe(viewLifecycleOwner) {
            finishWithError(ErrorResponseBody("-1", getString(R.string.payment_sdk_error_network)))
        }
    }

    companion object {
        private const val PROFILE_ID = "profileId"
        private const val REDIRECT_URL = "redirectUrl"
        private const val RETURN_URL = "returnUrl"
        private const val TRAN_REF = "tranRef"
        private const val IS_APM = "isApm"

        /**
         * isApm defaults to false, which is the 3-D Secure case.
         */
        fun newInstance(
            profileId: String?, redirectUrl: String?, returnUrl: String?, tranRef: String?, isApm: Boolean = false
        ) = ThreeDsFragment().apply {
            arguments = bundleOf(
                PROFILE_ID to profileId, REDIRECT_URL to redirectUrl, RETURN_URL to returnUrl,
                TRAN_REF to tranRef, IS_APM to isApm
            )
        }
    }
}
