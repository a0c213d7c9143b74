/*
 * Shows a full-height bottom sheet of discount titles passed in at creation, with a close button.
 * newInstance copies the titles into the arguments, and titles reads them back lazily when the
 * view is built. The list goes to DropdownAdapter with this sheet as listener, but selections are
 * ignored because onCountrySelected does nothing.
 */
package com.payment.paymentsdk.creditcard.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payment.paymentsdk.R
import com.payment.paymentsdk.discount.DropdownAdapter
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.onClick
import com.payment.paymentsdk.helper.listeners.CountrySelectionListener

internal class DiscountTitlesSheet : BottomSheetDialogFragment(),
    CountrySelectionListener {

    companion object {
        fun newInstance(discountsTitles: MutableList<String>): DiscountTitlesSheet {
            return DiscountTitlesSheet().apply {
                arguments = Bundle().apply {
                    // A new ArrayList is built from the caller's list, so later changes to that
                    // list do not reach the sheet.
                    putStringArrayList("titles_key", ArrayList(discountsTitles))
                }
            }
        }
    }
    private val titles by lazy {
        // Throws if the arguments or the list are missing, so the sheet must be created through
        // newInstance.
        requireArguments().getStringArrayList("titles_key")!!.toList()
    }

    override fun getTheme(): Int {
        return R.style.BaseBottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_discount_title_list, container, false)

        val adapter = DropdownAdapter(titles, this)
        val recyclerView = view.findView<RecyclerView>(R.id.payment_sdk_recyclerView)
        recyclerView.adapter = adapter

        view.findView<View>(R.id.payment_sdk_iv_close).onClick {
            dismiss()
        }

        return view
    }

    override fun onCountrySelected(item: String) {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Open the sheet at full screen height
        dialog.behavior.peekHeight = resources.displayMetrics.heightPixels
        return dialog
    }
}
