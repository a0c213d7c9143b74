/*
 * Runs a transaction status query and hands the outcome back through a static callback. A caller
 * uses queryTransaction to store the callback and start this activity with the query configuration
 * as an extra. On creation the activity writes the server key, a 32-character form of the client
 * key and a region chosen from the merchant country code into the shared SdkConfig and
 * RegionConfig state. It then observes the view model and asks it to query by transaction
 * reference and profile ID. A result or error goes to the callback, a failure or empty response
 * shows a toast, and each of these finishes the activity.
 */
package com.payment.paymentsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import com.payment.paymentsdk.d3s.model.repo.D3sRepository
import com.payment.paymentsdk.d3s.viewmodel.TransactionViewModel
import com.payment.paymentsdk.d3s.viewmodel.factory.TransactionViewModelFactory
import com.payment.paymentsdk.helper.SdkConfig
import com.payment.paymentsdk.helper.extensions.setVisible
import com.payment.paymentsdk.helper.utilities.ToastUtils
import com.payment.paymentsdk.integrationmodels.PaymentSDKQueryConfiguration
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.integrationmodels.PaymentSdkRegion
import com.payment.paymentsdk.sharedclasses.RegionConfig
import com.payment.paymentsdk.sharedclasses.interfaces.CallbackQueryInterface
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor
import java.util.Locale

class QuerySdkActivity : AppCompatActivity() {
    /**
     * Read once from the "configData" extra set by queryTransaction, and null if the activity was
     * started without it.
     */
    private val queryConfig by lazy { intent.getParcelableExtra<PaymentSDKQueryConfiguration>("configData") }
    private val viewModel by viewModels<TransactionViewModel> {
        // The factory runs on first access to viewModel, which in onCreate comes after
        // assignGlobalValues, so the encryptor gets the freshly set authToken.
        TransactionViewModelFactory(D3sRepository(AesEncryptor(SdkConfig.authToken)))
    }

    private lateinit var progressBar: ProgressBar

    @Keep
    companion object {
        @JvmStatic
        internal var mCallback: CallbackQueryInterface? = null

        @JvmStatic
        @SuppressLint("KotlinNullnessAnnotation")
        fun queryTransaction(
            @NonNull context: Activity,
            @NonNull ptQueryConfigurations: PaymentSDKQueryConfiguration,
            @NonNull callback: CallbackQueryInterface
        ) {
            // Stored before the activity starts so that onCreate and the result handlers can see
            // it.
            mCallback = callback
            val mIntent = Intent(context, QuerySdkActivity::class.java).putExtra("configData", ptQueryConfigurations)
            context.startActivity(mIntent)
        }
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this, this::onLoading)
        viewModel.result.observe(this, this::onResult)
        viewModel.errorEvent.observe(this, this::onError)
        viewModel.failureEvent.observe(this, this::onFailure)
        viewModel.emptyEvent.observe(this, this::onEmpty)
    }

    private fun assignGlobalValues(ptConfigData: PaymentSDKQueryConfiguration) {
        SdkConfig.serverKey = ptConfigData.serverKey!!
        // A 40-character key keeps its first 32 characters, while a 30-character key gets two '#'
        // characters appended.
        SdkConfig.authToken = transformClientKeyTo(ptConfigData.clientKey!!, 32)
        assignSelectedRegion(ptConfigData)
    }

    private fun transformClientKeyTo(clientKey: String, length: Int): String {
        return when {
            clientKey.length > length -> clientKey.substring(0, length)
            clientKey.length < length -> append(clientKey, '#', length - clientKey.length)
            else -> clientKey
        }
    }

    /**
     * Adds the character maxAppendedNumber times, so zero or a negative count returns the input
     * unchanged.
     */
    private fun append(appendToString: String, appendedChar: Char, maxAppendedNumber: Int): String {
        var tempStr = appendToString
        var i = maxAppendedNumber
        while (i > 0) {
            tempStr += appendedChar
            i--
        }
        return tempStr
    }

    private fun assignSelectedRegion(ptConfigData: PaymentSDKQueryConfiguration) {
        ptConfigData.merchantCountryCode.apply {
            // Matching is case-insensitive, so "sa" maps to KSA, and any other code falls back to
            // GLOBAL.
            RegionConfig.setRegion(when (this.uppercase(Locale.ROOT)) {
                "AE" -> PaymentSdkRegion.UAE
                "EG" -> PaymentSdkRegion.EGYPT
                "IQ" -> PaymentSdkRegion.IRAQ
                "JO" -> PaymentSdkRegion.JORDAN
                "KW" -> PaymentSdkRegion.KUWAIT
                "OM" -> PaymentSdkRegion.OMAN
                "SA" -> PaymentSdkRegion.KSA
                else -> PaymentSdkRegion.GLOBAL
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_query_sdk)

        // A missing callback only shows a toast; the query still runs, and its outcome is dropped
        // by the safe calls in the handlers.
        if (mCallback == null)
            ToastUtils.showToast(this, getString(R.string.payment_sdk_error_missing_payment_callback))

        // Must run before observeViewModel, which first builds the view model from the token set
        // here.
        assignGlobalValues(queryConfig!!)
        progressBar = findViewById(R.id.progressBar)
        observeViewModel()

        queryConfig?.apply {
            viewModel.queryTransaction(this.transactionReference, this.profileID)
        }?: return
    }

    /**
     * The progress bar is shown only while the view model reports that the query is loading.
     */
    private fun onLoading(loading: Boolean) {
        progressBar.setVisible(loading)
    }

    private fun onResult(result: TransactionResponseBody) {
        mCallback?.onResult(result)
        finish()
    }

    private fun onError(result: ErrorResponseBody?) {
        result ?: return
        // A non-numeric code becomes a null code in the error passed to the callback.
        val error = PaymentSdkError(result.code.toIntOrNull(), result.msg)
        mCallback?.onError(error)
        finish()
    }

    private fun onFailure(result: Boolean) {
        // Only a true value ends the activity, and the callback is not told.
        if (result) {
            Toast.makeText(this, getString(R.string.payment_sdk_error_generic), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun onEmpty(result: Boolean) {
        if (result) {
            Toast.makeText(this, getString(R.string.payment_sdk_error_network), Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
