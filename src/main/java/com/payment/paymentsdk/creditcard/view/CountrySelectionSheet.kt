/*
 * Shows a bottom sheet of countries and reports the chosen one back through the fragment result
 * API, under a key given at creation. newInstance stores that key in the arguments. onCreateView
 * fills the list from CountryUtils and registers this sheet as the listener, so a tap comes back
 * to onCountrySelected. That method looks up the ISO code, posts the result and closes the sheet.
 */
package com.payment.paymentsdk.creditcard.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.StringListAdapter
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.onClick
import com.payment.paymentsdk.helper.listeners.CountrySelectionListener
import com.payment.paymentsdk.helper.utilities.CountryUtils

internal class CountrySelectionSheet : BottomSheetDialogFragment(),
    CountrySelectionListener {

    companion object {
        fun newInstance(keyToListen: String): CountrySelectionSheet {
            return CountrySelectionSheet().apply {
                arguments = Bundle().apply {
                    putString("keyToListen", keyToListen)
                }
            }
        }
    }

    /**
     * Read lazily from the arguments, so it is null if the sheet was built without newInstance.
     */
    private val resultKey by lazy {
        arguments?.getString("keyToListen")
    }

    override fun getTheme(): Int {
        return R.style.BaseBottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.bottom_sheet_list_single_selection, container, false)

        val countries = CountryUtils.getCountries()

        val adapter = StringListAdapter(countries, this)
        val recyclerView = view.findView<RecyclerView>(R.id.payment_sdk_recyclerView)
        recyclerView.adapter = adapter

        view.findView<View>(R.id.payment_sdk_iv_close).onClick {
            dismiss()
        }

        return view
    }

    override fun onCountrySelected(item: String) {
        val countryIso = CountryUtils.getCountryCode(item)
        val key = resultKey

        // With no key nothing is posted, but the sheet still closes.
        if (key != null) {
            // The value is one string: the code, a comma, then the shown name, so the receiver
            // must split it.
            setFragmentResult(key, bundleOf("countryIso" to "$countryIso,$item"))
        }

        dismiss()
    }
}
