/*
 * Custom frame that shows up to two discount titles and a see-all link whose text carries the
 * total count. Every constructor inflates the layout into this view and caches its three text
 * views, which setTitles and setSeeAllClickListener then use.
 */
package com.payment.paymentsdk.creditcard.view.customs

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.payment.paymentsdk.R

internal class DiscountsView : FrameLayout {

    private lateinit var seeAllDiscounts: AppCompatTextView
    private lateinit var discount1Title: AppCompatTextView
    private lateinit var discount2Title: AppCompatTextView
    private lateinit var view: FrameLayout
    constructor(context: Context) : super(context) {
        initViews(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initViews(context)
    }
    private fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, inflate returns this frame itself, so the cast to FrameLayout
        // holds.
        view = inflater.inflate(R.layout.view_discounts, this, true) as FrameLayout
        discount1Title = view.findViewById(R.id.payment_sdk_discount_title_1)
        discount2Title = view.findViewById(R.id.payment_sdk_discount_title_2)
        seeAllDiscounts = view.findViewById(R.id.payment_sdk_discount_see_all)
    }
    fun setTitles(titles: List<String>) {
        // Throws on an empty list, so callers must pass at least one title.
        discount1Title.text = titles[0]
        // A single title hides the second one again.
        if(titles.size > 1) {
            discount2Title.visibility = View.VISIBLE
            discount2Title.text = titles[1]
        } else discount2Title.visibility = View.GONE
        // The count is the full list size, so five titles show two of them with a count of 5.
        seeAllDiscounts.text = context.getString(R.string.payment_sdk_discount_see_all, titles.size)
    }
    fun setSeeAllClickListener(onClickListener: OnClickListener) {
        seeAllDiscounts.setOnClickListener(onClickListener)
    }
}
