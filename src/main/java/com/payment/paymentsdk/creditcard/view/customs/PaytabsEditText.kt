/*
 * A compound input view that inflates a label, an EditText and an error line from one layout into
 * this ConstraintLayout. While it is built, it reads the pet_ XML attributes for the label, hint,
 * maximum length, input type and drop-down mode, then reads the PaymentSdkTheme flag that can hide
 * the label. Callers use the inner editText directly and show or clear the error line through
 * setError.
 */
package com.payment.paymentsdk.creditcard.view.customs

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.payment.paymentsdk.R
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.hide
import com.payment.paymentsdk.helper.extensions.show

class PaytabsEditText: ConstraintLayout {


    private lateinit var tvError: TextView
    private lateinit var constraintLayout: ConstraintLayout
    lateinit var editText: EditText

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs)
    }


    /**
     * this function responsible for render the view and assign the variables
     * inside [attrs] you can receive attributes in xml tag
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        // When inflate gets a root with attachToRoot true, it returns that root, so
        // constraintLayout is this view itself.
        constraintLayout = LayoutInflater.from(context).inflate(R.layout.payment_sdk_custom_input_field, this, true) as ConstraintLayout

        editText = constraintLayout.findView(R.id.payment_sdk_tiet_input_field) as EditText

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.PaytabsEditText,
            0, 0
        )

        // The try makes sure the TypedArray is recycled even if a lookup or cast throws.
        try {
            val tvLabel = constraintLayout.findView(R.id.payment_sdk_tv_input_field_label) as TextView
            tvError = constraintLayout.findView(R.id.payment_sdk_tv_input_field_error) as TextView

            tvLabel.text = typedArray.getString(R.styleable.PaytabsEditText_pet_label)
            editText.hint = typedArray.getString(R.styleable.PaytabsEditText_pet_hint)
            // Assigning filters replaces any set in the layout, and without pet_maxLength the
            // input is capped at 50 characters.
            val filterArray: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(typedArray.getInteger(R.styleable.PaytabsEditText_pet_maxLength, 50)))
            editText.filters = filterArray

            // A missing pet_inputType gives -1, which setInputType ignores, so the layout's own
            // input type stays in place.
            setInputType(typedArray.getInteger(R.styleable.PaytabsEditText_pet_inputType, -1))

            val isDropDown = typedArray.getBoolean(R.styleable.PaytabsEditText_pet_isDropDown, false)
            if(isDropDown) {
                showDropDownArrow()
            }

        } finally {
            typedArray.recycle()
        }

        // This runs after inflation because it looks up the label inside constraintLayout.
        applyThemeAttributes()
    }

    private fun applyThemeAttributes() {
        // With a null AttributeSet the flag comes only from the current theme, so it applies to
        // every instance under that theme.
        val themeAttributes = context.theme.obtainStyledAttributes(
            null,
            R.styleable.PaymentSdkTheme,
            0,0)

        themeAttributes.getBoolean(R.styleable.PaymentSdkTheme_payment_sdk_hideBillingInputsTitle, false).let{ hideTitle ->
            if(hideTitle){
                constraintLayout.findViewById<TextView>(R.id.payment_sdk_tv_input_field_label).visibility = GONE
            }
        }
        themeAttributes.recycle()
    }

    /**
     * Drop-down mode puts an arrow at the end side and stops the EditText from taking focus, so a
     * tap does not start typing in it.
     */
    private fun showDropDownArrow(){
        val arrow = ContextCompat.getDrawable(context, R.drawable.payment_sdk_ic_arrow_down)
        editText.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,  arrow, null)
            isFocusable = false
            isFocusableInTouchMode = false
        }
    }

    /**
     * Only 1 (number) and 0 (text) are mapped; any other value leaves inputType unchanged.
     */
    private fun setInputType(inputType: Int?) {
        when(inputType){
            1 -> editText.inputType = InputType.TYPE_CLASS_NUMBER
            0 -> editText.inputType = InputType.TYPE_CLASS_TEXT
            else -> {

            }
        }

    }

    /**
     * Null and empty strings both hide the error line, so setError(null) is how callers clear it.
     */
    fun setError(errorString: String?) {
        if (! (errorString.isNullOrEmpty()) ) {
            tvError.show()
            tvError.text = errorString
        }else{
            tvError.hide()
        }
    }

}
