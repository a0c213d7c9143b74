/*
 * Provides a collapsible billing-details form view. Construction inflates the layout into this
 * view, rounds and clips the main container, and wraps the header, body, arrow, info text and
 * eight edit fields in a BillingDetailsBinder that starts collapsed and toggles when the header is
 * tapped. The host must call bind before validateAndShowErrors or isValid, because both read the
 * validator and lifecycle owner that bind sets. Validation events go through a MutableLiveData to
 * handleError, which asks the binder to show a field message.
 */
package com.payment.paymentsdk.creditcard.view.customs

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.payment.paymentsdk.R
import com.payment.paymentsdk.helper.extensions.highlightInvalid
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.sharedclasses.base.BaseBillingShippingDetails
import com.payment.paymentsdk.sharedclasses.sealed.ValidationEvent
import com.payment.paymentsdk.sharedclasses.validator.BillingShippingValidator

class ExpandableBillingInfo : ConstraintLayout {

    /**
     * Set in setupView; inflate returns this view because the root is attached, so lookups through
     * it search this view's own children.
     */
    private lateinit var view: ConstraintLayout
    /**
     * Set once in setupExpandable during construction, so it is ready before bind, setCountry or
     * any validation call.
     */
    private lateinit var delegate: BillingDetailsBinder

    /**
     * All three constructors run the same init, so views created in code and from XML get
     * identical setup.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs)
    }


    /**
     * Order matters: setupView must run first, because setupOutline and setupExpandable both look
     * up children of the inflated layout.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        setupView(context)
        setupOutline()
        setupExpandable()
    }

    private fun setupView(context: Context) {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true the inflated children are added to this view, and the return
        // value is this view, so the cast to ConstraintLayout succeeds.
        this.view = inflater.inflate(
            R.layout.layout_expandable_billing_info,
            this,
            true
        ) as ConstraintLayout
    }

    private fun setupOutline() {
        val mainLayout = this.view.findViewById<ConstraintLayout>(R.id.cl_main_billing)
        // The provider recomputes the rounded rect from the container's current width and height,
        // so the corners stay correct after a resize.
        mainLayout.outlineProvider = createOutlineProvider()
        // Without clipping, children would still draw past the rounded corners.
        mainLayout.clipToOutline = true
    }

    private fun createOutlineProvider(): ViewOutlineProvider =
        object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height,
                    resources.getDimension(R.dimen.payment_sdk_billing_header_corner_radius)
                )
            }
        }

    private fun setupExpandable() {
        val mainLayout = view.findViewById<ConstraintLayout>(R.id.cl_main_billing)
        val header = mainLayout.findViewById<ConstraintLayout>(R.id.payment_sdk_cl_billing_expandable)
        val body = view.findViewById<LinearLayout>(R.id.ll_billing)
        val arrow = view.findViewById<ImageView>(R.id.payment_sdk_iv_expandable_billing_arrow)
        val info = view.findViewById<TextView>(R.id.payment_sdk_tv_expandable_billing_info)

        delegate = BillingDetailsBinder(
            context = context,
            mainLayout = mainLayout,
            infoLayout = body,
            tvInfo = info,
            ivArrow = arrow,
            paymentSdkEditTextsMap = getEditTextsIdsMap(),
            backgroundRes = R.drawable.bg_expandable_billing
        )
        // The section always starts collapsed, whatever state the layout declares.
        delegate.collapse()
        // The header tap passes the body so that toggleExpansion can read its visibility as the
        // current expanded state.
        header.setOnClickListener { toggleExpansion(body, delegate) }
    }



    /**
     * Links each FormField key to its edit text; the map's value type is what findView infers, so
     * each id must point to a PaytabsEditText.
     */
    private fun getEditTextsIdsMap(): Map<FormField, PaytabsEditText> {
        return mapOf(
            FormField.COUNTRY to view.findView(R.id.pet_billing_country),
            FormField.CITY to view.findView(R.id.pet_billing_city),
            FormField.STATE to view.findView(R.id.pet_billing_state),
            FormField.ADDRESS to view.findView(R.id.pet_billing_address),
            FormField.ZIP to view.findView(R.id.pet_billing_zip),
            FormField.NAME to view.findView(R.id.pet_billing_name),
            FormField.PHONE to view.findView(R.id.pet_billing_phone),
            FormField.EMAIL to view.findView(R.id.pet_billing_email)
        )
    }

    companion object {

        /**
         * Companion helpers hold no instance state, so the binder and the view are passed in
         * explicitly.
         */
        private fun toggleExpansion(
            contentLayout: LinearLayout,
            delegate: BillingDetailsBinder
        ) {
            // Only VISIBLE counts as expanded; an INVISIBLE or GONE body expands on the next tap.
            if (contentLayout.visibility == View.VISIBLE) {
                delegate.collapse()
            } else {
                delegate.expand()
            }
        }

        // Shows the empty or invalid message on the field the event refers to
        private fun handleError(view: ExpandableBillingInfo, error: ValidationEvent) {
            when (error) {
                is ValidationEvent.CountryError -> {
                    // isEmpty picks between the "empty" and "invalid" message for the same
                    // field. Each branch below follows this pattern.
                    if (error.isEmpty) {
                        view.delegate.showFieldError(
                            FormField.COUNTRY,
                            R.string.payment_sdk_error_empty_billing_country_code
                        )
                    } else {
                        view.delegate.showFieldError(
                            FormField.COUNTRY,
                            R.string.payment_sdk_error_invalid_billing_country_code
                        )
                    }
                }

                is ValidationEvent.CityError -> {
                    if (error.isEmpty) {
                        view.delegate.showFieldError(
                            FormField.CITY,
                            R.string.payment_sdk_error_empty_billing_city
                        )
                    } else {
                        view.delegate.showFieldError(
                            FormField.CITY,
                            R.string.payment_sdk_error_invalid_billing_city
                        )
                    }
                }

                is ValidationEvent.StateError -> {
                    if (error.isEmpty) {
                        view.delegate.showFieldError(
                            FormField.STATE,
                            R.string.payment_sdk_error_empty_billing_state
                        )
                    } else {
                        view.delegate.showFieldError(
                            FormField.STATE,
                            R.string.payment_sdk_error_invalid_billing_state
                        )
                    }
                }

                is ValidationEvent.AddressError -> {
                    if (error.isEmpty) {
                        view.delegate.showFieldError(
                            FormField.ADDRESS,
                            R.string.payment_sdk_error_empty_billing_address
                        )
                    } else {
                        view.delegate.showFieldError(
                            FormField.ADDRESS,
                            R.string.payment_sdk_error_invalid_billing_address
                        )
                    }
                }

                is ValidationEvent.ZipError -> {
                    if (error.isEmpty) {
                        view.delegate.showFieldError(
                            FormField.ZIP,
                            R.string.payment_sdk_error_empty_billing_zip_code
                        )
                    } else {
                        view.delegate.showFieldError(
                            FormField.ZIP,
                            R.string.payment_sdk_error_invalid_billing_zip_code
                        )
                    }
                }

                is ValidationEvent.EmailError -> {
                    if (error.isEmpty) {
                        view.delegate.showFieldError(
                            FormField.EMAIL,
                            R.string.payment_sdk_error_empty_billing_email
                        )
                    } else {
                        view.delegate.showFieldError(
                            FormField.EMAIL,
                            R.string.payment_sdk_error_invalid_billing_email
                        )
                    }
                }

                is ValidationEvent.PhoneError -> {
                    if (error.isEmpty) {
                        view.delegate.showFieldError(
                            FormField.PHONE,
                            R.string.payment_sdk_error_empty_billing_phone
                        )
                    } else {
                        view.delegate.showFieldError(
                            FormField.PHONE,
                            R.string.payment_sdk_error_invalid_billing_phone
                        )
                    }
                }

                is ValidationEvent.NameError -> {
                    if (error.isEmpty) {
                        view.delegate.showFieldError(
                            FormField.NAME,
                            R.string.payment_sdk_error_empty_billing_full_name
                        )
                    } else {
                        view.delegate.showFieldError(
                            FormField.NAME,
                            R.string.payment_sdk_error_invalid_billing_full_name
                        )
                    }
                }

                // These events carry no field message, so they show nothing.
                ValidationEvent.MissingDetails, ValidationEvent.Success -> Unit
            }
        }

    }

    /**
     * lateinit: reading it before bind throws UninitializedPropertyAccessException, which applies
     * to validateAndShowErrors and isValid.
     */
    private lateinit var validator: BillingShippingValidator
    /**
     * The channel for validation events; this view creates it and passes it to each
     * validator.isValid call.
     */
    private val validationErrors = MutableLiveData<ValidationEvent>()


    /**
     * Kept from bind so that observeErrors can attach and remove the error observer for this
     * owner.
     */
    private lateinit var lifeCycleOwner: LifecycleOwner

    fun bind(
        billingDetails: BaseBillingShippingDetails?,
        lifeCycleOwner: LifecycleOwner,
        onCountryClicked: () -> Unit
    ) {
        // The details go to the binder and to a new validator, so a second bind replaces the
        // earlier validator.
        delegate.bindDetails(billingDetails)
        this.lifeCycleOwner = lifeCycleOwner
        validator = BillingShippingValidator(billingDetails, false)
        // The country field's click is handed to the host, which is expected to report its choice
        // back through setCountry.
        delegate.setCountryClickListener(onCountryClicked)
    }

    /**
     * Forwards the ISO code, which may be null, together with the display name, and lets the
     * binder update the zip field for that country.
     */
    fun setCountry(countryIso: String?, countryName: String) {
        delegate.updateZipForCountry(countryIso, countryName)
    }


    fun validateAndShowErrors() {
        // A hidden section is neither validated nor expanded, and no errors are shown.
        if (this.visibility != VISIBLE) {
            return
        }
        // Observing after validation still works: LiveData gives a newly active observer its
        // latest value, so an event set by the validator reaches handleError.
        if (validator.isValid(validationErrors).not()) {
            observeErrors()
            // The form is expanded on failure so that the field messages can be seen.
            delegate.expand()
        }
    }

    private fun observeErrors() {
        // handleError() runs only while lifeCycleOwner is at least started and stops when it is
        // destroyed. The observer of an earlier failure is replaced, so each error is handled once.
        this.validationErrors.removeObservers(this.lifeCycleOwner)
        this.validationErrors.observe(this.lifeCycleOwner) { handleError(this, it) }
    }

    // A hidden billing section always counts as valid
    fun isValid(): Boolean {
        // The validator runs first even when the section is hidden. For example, hidden and
        // invalid gives false || true = true, with no highlight, while visible and invalid gives
        // false and highlights.
        val isValid = validator.isValid(validationErrors) || this.visibility != View.VISIBLE
        if (isValid.not()) {
            // Only the visual mark is applied here; field messages come from
            // validateAndShowErrors.
            this.highlightInvalid()
        }
        return isValid
    }

    fun setNameVisible(show: Boolean) {
        // GONE also removes the name field from the layout, so the fields below it move up instead
        // of leaving a gap.
        view.findView<PaytabsEditText>(R.id.pet_billing_name).apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }


}
