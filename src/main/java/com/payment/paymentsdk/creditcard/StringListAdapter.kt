/*
 * Shows a nullable list of strings as a tappable list and reports the tapped string to a
 * CountrySelectionListener. A null list shows no rows. Each row reuses the platform spinner
 * dropdown item layout and is restyled with the SDK font and colour when bound.
 */
package com.payment.paymentsdk.creditcard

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

internal class StringListAdapter(private val items: MutableList<String>?, private val listener:CountrySelectionListener): RecyclerView.Adapter<StringListAdapter.StringViewHolder>() {

    /**
     * A null list yields zero rows, so onBindViewHolder is not called to read it.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        LayoutInflater.from(parent.context).inflate(R.layout.support_simple_spinner_dropdown_item, parent, false).apply {
            return StringViewHolder(this)
        }
    }

    override fun onBindViewHolder(holder: StringViewHolder, position: Int) {
        holder.itemView.apply {

            findView<TextView>(android.R.id.text1).run {
                 text = items?.get(position)
                 setTextColor(ContextCompat.getColor(context, R.color.payment_sdk_primary_font_color))
                 typeface = ResourcesCompat.getFont(context, R.font.payment_sdk_primary_font)
            }

            // The position is captured at bind time. If the list is null, orEmpty hands the
            // listener an empty string.
            onClick { listener.onCountrySelected(items?.get(position).orEmpty()) }
        }
    }

    internal class StringViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
