/*
 * A collapsible shipping-address form that inflates its own layout, hands its header, arrow,
 * content area and eight input fields to a BillingDetailsBinder, and rounds the card's corners.
 * The host must call bind before validation: bind stores the details, lifecycle owner, validator
 * and the shouldValidate flag. Then validateAndShowErrors or isValid runs the validator, which
 * reports through the shared validationState LiveData. validateAndShowErrors also observes that
 * LiveData so each failure event picks the empty or invalid message for its field, and expands the
 * card. Header taps go to toggleExpansion, and country picks come in through setCountry.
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
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.highlightInvalid
import com.payment.paymentsdk.helper.extensions.setDebouncedClickListener
import com.payment.paymentsdk.sharedclasses.base.BaseBillingShippingDetails
import com.payment.paymentsdk.sharedclasses.sealed.ValidationEvent
import com.payment.paymentsdk.sharedclasses.validator.BillingShippingValidator

class ExpandableShippingInfo : ConstraintLayout {

        /**
         * Owns all field, header and expand/collapse work; it is assigned in initView, so it
         * exists from construction on.
         */
        private lateinit var delegate: BillingDetailsBinder
        /**
         * Assigned only in bind, so isValid or validateAndShowErrors called before bind throws
         * UninitializedPropertyAccessException while shouldValidate is still true and the view is
         * visible.
         */
        private lateinit var validator: BillingShippingValidator
        /**
         * One LiveData for the view's lifetime; rebinding replaces the validator but not this, so
         * an observer added earlier keeps receiving events.
         */
        private val validationState = MutableLiveData<ValidationEvent>()
        private lateinit var viewLifeCycleOwner: LifecycleOwner
        /**
         * Read with == true, so null acts like false and turns validation off.
         */
        private var shouldValidate: Boolean? = true
        /**
         * Because inflate is called with attachToRoot true, it returns the root, which is this
         * widget, so the cast succeeds and view is this.
         */
        private lateinit var view: ConstraintLayout

        constructor(context: Context) : super(context) {
            // Every constructor ends in initView, so the delegate and click handling are ready
            // however the view is created.
            initView(context, null)
        }

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            initView(context, attrs)
        }

        constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
            context,
            attrs,
            defStyle
        ) {
            initView(context, attrs)
        }

        private fun initView(context: Context, attrs: AttributeSet?) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(
                R.layout.layout_expandable_shipping_info,
                this,
                true
            ) as ConstraintLayout

            val llExpandableCard =
                view.findView<ConstraintLayout>(R.id.cl_main_shipping)
            val llExpandableContent = view.findView<LinearLayout>(R.id.ll_shipping)
            val ivArrow =
                view.findView<ImageView>(R.id.payment_sdk_iv_expandable_shipping_arrow)
            val txCardHeader =
                view.findView<TextView>(R.id.payment_sdk_tv_expandable_shipping_info)
            delegate = BillingDetailsBinder(
                context,
                llExpandableCard,
                llExpandableContent,
                txCardHeader,
                ivArrow,
                getEditTextsIdsMap(),
                R.drawable.bg_expandable_shipping
            )
            // The card starts in the state collapse() produces, before any bind or user tap.
            delegate.collapse()

            val expandableContainer =
                llExpandableCard.findView<View>(R.id.payment_sdk_cl_shipping_expandable)

            // Taps on the header container toggle the content; the debounced listener guards
            // against repeated fast taps.
            expandableContainer.setDebouncedClickListener {
                toggleExpansion(llExpandableContent, this@ExpandableShippingInfo)
            }
            setupOutline()
        }

        /**
         * Keys each FormField to its input; showFieldError and the binder find fields through
         * these eight entries. It reads view, so it must run after inflation, as it does in
         * initView.
         */
        private fun getEditTextsIdsMap(): Map<FormField, PaytabsEditText> {
           return mapOf(
                FormField.COUNTRY to view.findView<PaytabsEditText>(R.id.pet_shipping_country),
                FormField.CITY to view.findView<PaytabsEditText>(R.id.pet_shipping_city),
                FormField.STATE to view.findView<PaytabsEditText>(R.id.pet_shipping_state),
                FormField.ADDRESS to view.findView<PaytabsEditText>(R.id.pet_shipping_address),
                FormField.ZIP to view.findView<PaytabsEditText>(R.id.pet_shipping_zip),
                FormField.NAME to view.findView<PaytabsEditText>(R.id.pet_shipping_name),
                FormField.PHONE to view.findView<PaytabsEditText>(R.id.pet_shipping_phone),
                FormField.EMAIL to view.findView<PaytabsEditText>(R.id.pet_shipping_email),
            )
        }

        private fun setupOutline() {
            val mainLayout = view.findViewById<ConstraintLayout>(R.id.cl_main_shipping)
            mainLayout.outlineProvider = createOutlineProvider()
            mainLayout.clipToOutline = true
        }

        /**
         * The outline is rebuilt on each getOutline call from the view's current width and height,
         * so it follows resizes. The radius is read from resources on every call. The parameter
         * view shadows the field and refers to the main card.
         */
        private fun createOutlineProvider() = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height,
                    resources.getDimension(R.dimen.payment_sdk_billing_header_corner_radius),
                )
            }
        }

        /**
         * Called after a failed check. LiveData sends its latest value to a newly added observer
         * once the owner is at least STARTED, so the event from that check still reaches
         * showValidationError.
         */
        private fun observeValidation() {
            // One observer at a time, however often validation fails.
            validationState.removeObservers(viewLifeCycleOwner)
            validationState.observe(viewLifeCycleOwner) { showValidationError(it) }
        }

        /**
         * Chooses by the content's visibility: VISIBLE collapses, while INVISIBLE or GONE expands.
         */
        private fun toggleExpansion(llExpandable: LinearLayout, view: ExpandableShippingInfo) {
            if (llExpandable.visibility == View.VISIBLE) {
                view.delegate.collapse()
            } else {
                view.delegate.expand()
            }
        }

        private fun showValidationError(shippingValidation: ValidationEvent) {
            // Each field error type picks the empty message when isEmpty is set, and the invalid
            // message otherwise. For example, CityError with isEmpty false shows
            // payment_sdk_error_invalid_shipping_city on the CITY field. Other events fall into
            // else and show nothing.
            when (shippingValidation) {
                is ValidationEvent.CountryError -> {
                    if (shippingValidation.isEmpty) {
                        delegate.showFieldError(
                            FormField.COUNTRY,
                            R.string.payment_sdk_error_empty_shipping_country_code
                        )
                    } else {
                        delegate.showFieldError(
                            FormField.COUNTRY,
                            R.string.payment_sdk_error_invalid_shipping_country_code
                        )
                    }
                }

                is ValidationEvent.CityError -> {
                    if (shippingValidation.isEmpty) {
                        delegate.showFieldError(
                            FormField.CITY,
                            R.string.payment_sdk_error_empty_shipping_city
                        )
                    } else {
                        delegate.showFieldError(
                            FormField.CITY,
                            R.string.payment_sdk_error_invalid_shipping_city
                        )
                    }
                }

                is ValidationEvent.StateError -> {
                    if (shippingValidation.isEmpty) {
                        delegate.showFieldError(
                            FormField.STATE,
                            R.string.payment_sdk_error_empty_shipping_state
                        )
                    } else {
                        delegate.showFieldError(
                            FormField.STATE,
                            R.string.payment_sdk_error_invalid_shipping_state
                        )
                    }
                }

                is ValidationEvent.AddressError -> {
                    if (shippingValidation.isEmpty) {
                        delegate.showFieldError(
                            FormField.ADDRESS,
                            R.string.payment_sdk_error_empty_shipping_address
                        )
                    } else {
                        delegate.showFieldError(
                            FormField.ADDRESS,
                            R.string.payment_sdk_error_invalid_shipping_address
                        )
                    }
                }

                is ValidationEvent.ZipError -> {
                    if (shippingValidation.isEmpty) {
                        delegate.showFieldError(
                            FormField.ZIP,
                            R.string.payment_sdk_error_empty_shipping_zip_code
                        )
                    } else {
                        delegate.showFieldError(
                            FormField.ZIP,
                            R.string.payment_sdk_error_invalid_shipping_zip_code
                        )
                    }
                }

                is ValidationEvent.EmailError -> {
                    if (shippingValidation.isEmpty) {
                        delegate.showFieldError(
                            FormField.EMAIL,
                            R.string.payment_sdk_error_empty_shipping_email
                        )
                    } else {
                        delegate.showFieldError(
                            FormField.EMAIL,
                            R.string.payment_sdk_error_invalid_shipping_email
                        )
                    }
                }

                is ValidationEvent.PhoneError -> {
                    if (shippingValidation.isEmpty) {
                        delegate.showFieldError(
                            FormField.PHONE,
                            R.string.payment_sdk_error_empty_shipping_phone
                        )
                    } else {
                        delegate.showFieldError(
                            FormField.PHONE,
                            R.string.payment_sdk_error_invalid_shipping_phone
                        )
                    }
                }

                is ValidationEvent.NameError -> {
                    if (shippingValidation.isEmpty) {
                        delegate.showFieldError(
                            FormField.NAME,
                            R.string.payment_sdk_error_empty_shipping_full_name
                        )
                    } else {
                        delegate.showFieldError(
                            FormField.NAME,
                            R.string.payment_sdk_error_invalid_shipping_full_name
                        )
                    }
                }

                else -> {}
            }
        }

        fun bind(
            data: BaseBillingShippingDetails?,
            lifecycleOwner: LifecycleOwner,
            shouldValidate: Boolean?,
            onCountryClicked: () -> Unit,
        ) {
            // Fills the fields from data before the validator is built from the same data, which
            // may be null.
            delegate.bindDetails(data)
            this.viewLifeCycleOwner = lifecycleOwner
            this.validator = BillingShippingValidator(data, true)
            this.shouldValidate = shouldValidate
            // The host's callback runs on country taps; the result comes back through setCountry.
            delegate.setCountryClickListener(onCountryClicked)
        }

        fun setCountry(countryIso: String?, countryName: String) {
            // The ISO code may be null while the display name may not; both go to the binder,
            // which adjusts the zip field for that country.
            delegate.updateZipForCountry(countryIso, countryName)
        }

        /**
         * Checks and shows errors only when validation is turned on and this widget is VISIBLE.
         * For example, with shouldValidate true and the view GONE, nothing is checked. On failure
         * it observes the errors and expands the card so the marked fields are visible. It returns
         * nothing, so callers use isValid for the answer.
         */
        fun validateAndShowErrors() {
            if (shouldValidate == true && this.visibility == VISIBLE) {
                if (!validator.isValid(validationState)) {
                    observeValidation()
                    delegate.expand()
                }
            }
        }

        /**
         * Unlike validateAndShowErrors, this neither observes nor expands. It only highlights the
         * whole widget when the check fails, though the validator still writes its events to
         * validationState.
         */
        fun isValid(): Boolean {
            if (shouldValidate == true && this.visibility == VISIBLE) {
                return validator.isValid(validationState).also {isValid->
                    if (!isValid) this.highlightInvalid()
                }
            }
            // Skipped validation counts as valid: shouldValidate false or null, or a view that is
            // not VISIBLE, returns true.
            return true
        }
    }
