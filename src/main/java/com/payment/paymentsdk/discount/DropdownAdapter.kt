/*
 * Shows a list of strings, which may be null, as RecyclerView rows using the support spinner
 * dropdown item layout. Each row is styled with the SDK font and color, and a tapped row's string
 * is passed to a CountrySelectionListener.
 */
package com.payment.paymentsdk.discount

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.payment.paymentsdk.R
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.onClick
import com.payment.paymentsdk.helper.listeners.CountrySelectionListener

class DropdownAdapter(
    private val items: List<String>?,
    private val listener: CountrySelectionListener
) : RecyclerView.Adapter<DropdownAdapter.DropdownViewHolder>() {

    class DropdownViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * A null list gives zero rows, so onBindViewHolder is never called for it.
     */
    override fun getItemCount() = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DropdownViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.support_simple_spinner_dropdown_item, parent, false)
        return DropdownViewHolder(view)
    }

    override fun onBindViewHolder(holder: DropdownViewHolder, position: Int) {
        holder.itemView.findView<TextView>(android.R.id.text1).let { textView ->
            textView.isSingleLine = false
            textView.text = items?.get(position)
            textView.setTextColor(
                ContextCompat.getColor(
                    textView.context,
                    R.color.payment_sdk_primary_font_color
                )
            )
            textView.typeface = ResourcesCompat.getFont(
                textView.context,
                R.font.payment_sdk_primary_font
            )

        }
        // The listener captures the position from this bind and is replaced on every rebind.
        holder.itemView.onClick { notifyItemSelected(position) }

    }

    private fun notifyItemSelected(adapterPosition: Int) {
        // orEmpty passes an empty string when the list is null.
        listener.onCountrySelected(items?.get(adapterPosition).orEmpty())
    }
}
