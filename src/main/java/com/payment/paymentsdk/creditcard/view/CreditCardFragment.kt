/*
 * Runs the card-entry payment screen from a PaymentSdkConfigurationDetails read out of its
 * arguments. It builds the card form, amount, logo, billing and shipping sections, discounts and
 * save-card checkbox from that config, then passes validated input to CreditCardViewModel.pay.
 * onCreateView wires the views, the ViewModel observers, the card scanner and the country result
 * listeners. onViewCreated then applies theme attributes, prefills a saved card and starts the
 * host's countdown. A redirect response stores the transaction reference and replaces the screen
 * with ThreeDsFragment, and while that reference is set a further pay attempt finishes with a
 * duplicate-transaction error instead of paying.
 */
package com.payment.paymentsdk.creditcard.view

import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider

import com.getbouncer.cardscan.ui.f
import com.getbouncer.cardscan.ui.h
import com.payment.paymentsdk.CountdownHost
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.creditcard.view.cardform.view.CardEditText
import com.payment.paymentsdk.creditcard.view.cardform.view.CardForm
import com.payment.paymentsdk.creditcard.view.cardform.view.CvvEditText
import com.payment.paymentsdk.creditcard.view.customs.DiscountsView
import com.payment.paymentsdk.creditcard.view.customs.ExpandableBillingInfo
import com.payment.paymentsdk.creditcard.view.customs.ExpandableShippingInfo
import com.payment.paymentsdk.creditcard.viewmodel.CreditCardViewModel
import com.payment.paymentsdk.creditcard.viewmodel.factory.CreditCardViewModelFactory
import com.payment.paymentsdk.d3s.view.ThreeDsFragment
import com.payment.paymentsdk.helper.SdkConfig
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.hide
import com.payment.paymentsdk.helper.extensions.onClick
import com.payment.paymentsdk.helper.extensions.setFragmentResultListener
import com.payment.paymentsdk.helper.extensions.setVisible
import com.payment.paymentsdk.helper.extensions.showConfirmationDialog
import com.payment.paymentsdk.helper.extensions.showErrorToast
import com.payment.paymentsdk.helper.utilities.CurrencyFormatter
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenise
import com.payment.paymentsdk.sharedclasses.base.BaseFragment
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.utils.AesEncryptor
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * Fragment for credit card payments.
 */
class CreditCardFragment : BaseFragment() {

    /**
     * The factory reads configDetails, so the ViewModel is built on first access, which is the
     * deviceInfo assignment in onCreateView; by then the arguments from newInstance are in place.
     */
    private val viewModel: CreditCardViewModel by viewModels(factoryProducer = ::createViewModelFactory)
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val currencyFormatter by lazy { CurrencyFormatter(requireContext()) }
    /**
     * Null when the fragment was created without arguments or without a value under PT_CONFIG; it
     * is read once and then cached.
     */
    private val configDetails by lazy { arguments?.getParcelable<PaymentSdkConfigurationDetails>(PT_CONFIG) }
    /**
     * Assigned in onCreateView by createCardScanner; startCardScan does nothing while this is
     * null.
     */
    private var cardScanner: f? = null
    /**
     * The three lateinit views are assigned in setupExpandableSections during onCreateView; the
     * country result callbacks and onPayClicked read them, so those must only run after the view
     * is created.
     */
    private lateinit var billingInfoView: ExpandableBillingInfo
    private lateinit var shippingInfoView: ExpandableShippingInfo
    private lateinit var discountsView: DiscountsView
    /**
     * Null until onRedirect stores the reference from a redirect response; onPayClicked treats any
     * non-empty value as an already-started transaction.
     */
    private var transactionRef:String?= null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the view and the FragmentManager
        // attaches it.
        val rootView = inflater.inflate(R.layout.fragment_payment_sdk_credit_card, container, false)

        applyWindowInsets(rootView)

        val cardForm = rootView.findViewById<CardForm>(R.id.card_form)
        // Plugin name and version fall back to empty strings when the config or its fields are
        // missing; the result is stored on the ViewModel before any pay call can happen.
        val deviceInfo = pluginInfoProvider.getDeviceInfo(
            pluginVersion = configDetails?.pluginVersion
                ?: "",
            pluginName = configDetails?.pluginName ?: ""
        )
        viewModel.deviceInfo = deviceInfo
        // The card form is configured first because setupPayButton and createCardScanner both
        // capture this same CardForm instance in their callbacks.
        setupCardForm(cardForm)
        setupPayButton(rootView, cardForm)
        setupHeader(rootView)
        // Assigns billingInfoView, shippingInfoView and discountsView, which the result listeners
        // registered below and the pay click depend on.
        setupPaymentDetails(rootView)
        observeViewModel(rootView)
        cardScanner = createCardScanner(cardForm)
        registerResultListeners()
        setupFooter(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because the theme helpers look views up through
        // the fragment's view property, which is only set after onCreateView returns.
        applyThemeAttributes()

        // For a saved-card payment the card number field is locked to the masked saved card and
        // the unneeded inputs are hidden.
        if (isSavedCardPayment()) {
            prefillSavedCard()
        }

        hideProgress()
        startCountdown()

        // Also runs here because it needs the fragment's view property to find the card form.
        observeCardNumber()
    }

    override fun onResume() {
        super.onResume()
        // The callback is tied to viewLifecycleOwner, so it is removed when the fragment's view is
        // destroyed.
        registerBackCallback()
    }

    fun dpToPx(dp: Int): Int {
        // Integer arithmetic that truncates, e.g. 100 dp at densityDpi 320 gives 100 * 320 / 160 =
        // 200 px, and 3 dp at 240 gives 720 / 160 = 4 (4.5 truncated).
        return dp * requireContext().resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
    }

///////////////////////////////////////////////////////////////////////////
// region: Lifecycle & window insets
///////////////////////////////////////////////////////////////////////////

    private fun applyWindowInsets(rootView: View) {
        // Replaces default inset handling for the root; applyInsets pads it so content clears the
        // system bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            applyInsets(v, insets)
        }
    }

    /**
     * The safe cast means an activity that does not implement CountdownHost simply gets no timer
     * calls.
     */
    private fun startCountdown() {
        (activity as? CountdownHost)?.startCountdownTimer()
    }

    /**
     * Called at the start of every pay tap, before validation, so the timer stops even if the
     * input is then rejected.
     */
    private fun cancelCountdown() {
        (activity as? CountdownHost)?.cancelCountdownTimer()
    }

///////////////////////////////////////////////////////////////////////////
// region: Header / theme
///////////////////////////////////////////////////////////////////////////

    private fun applyThemeAttributes() {
        // A null AttributeSet with zero default attr and style reads the PaymentSdkTheme values
        // from the context's theme only.
        val typedArray = requireContext().obtainStyledAttributes(
            null,
            R.styleable.PaymentSdkTheme,
            0,
            0
        )
        // Each helper reads one attribute from the same TypedArray, so they must all run before
        // the recycle in finally.
        try {
            applyTitleBackground(typedArray)
            applyTitleAlignment(typedArray)
            applyViewShadows(typedArray)
        } finally {
            // Always recycle to avoid memory leaks
            typedArray.recycle()
        }
    }

    private fun applyTitleAlignment(customThemeAttrs: TypedArray) {
        // Gravity.CENTER is the default when the attribute is unset; that value is not 0, 1 or 2,
        // so resolveGravity's else branch returns Gravity.CENTER.
        val alignment = customThemeAttrs.getInt(
            R.styleable.PaymentSdkTheme_payment_sdk_screenTitleAlignment,
            Gravity.CENTER
        )

        // Does nothing when the view or the title is not present.
        view?.findViewById<TextView>(R.id.payment_sdk_tv_title)?.apply {
            gravity = resolveGravity(alignment, gravity)
        }
    }

    // Theme alignment values: 0 = start, 1 = center, 2 = end.
    private fun resolveGravity(alignment: Int, currentGravity: Int): Int {
        // Known values are ORed into the existing gravity, so bits already set are kept, e.g.
        // CENTER_VERTICAL with alignment 2 becomes CENTER_VERTICAL or END; any other value
        // replaces the whole gravity with CENTER.
        return when (alignment) {
            0 -> currentGravity or Gravity.START
            1 -> currentGravity or Gravity.CENTER
            2 -> currentGravity or Gravity.END
            else -> Gravity.CENTER
        }
    }

    private fun applyTitleBackground(customThemeAttrs: TypedArray) {
        val hideBackground = customThemeAttrs.getBoolean(
            R.styleable.PaymentSdkTheme_payment_sdk_hideScreenTitleBackground,
            false
        )

        // The title background is changed only when the flag is true; otherwise the layout's
        // background stays.
        if (hideBackground) {
            view?.findViewById<TextView>(R.id.payment_sdk_tv_title)
                ?.background = null
        }
    }

    private fun applyViewShadows(customThemeAttrs: TypedArray) {
        val hideShadow = customThemeAttrs.getBoolean(
            R.styleable.PaymentSdkTheme_payment_sdk_hideViewsShadow,
            false
        )

        // Flattens the discounts container, card container, amount row and pay button together;
        // nothing changes when the flag is false.
        if (hideShadow) {
            removeElevation(R.id.payment_sdk_discounts_container)
            removeElevation(R.id.pt_cl_credit_card)
            removeElevation(R.id.payment_sdk_ll_amount)
            removeElevation(R.id.pt2_pay_button_id)
        }
    }

    private fun removeElevation(viewId: Int) {
        // Silently skipped when the view or the id is not found.
        view?.findViewById<View>(viewId)?.elevation = 0f
    }

///////////////////////////////////////////////////////////////////////////
// region: Footer / branding
///////////////////////////////////////////////////////////////////////////

    private fun setupFooter(view: View) {
        // No manifest meta-data means the footer keeps its layout defaults.
        val metaData = getMetaData() ?: return

        val footerLayout = view.findView<ConstraintLayout>(R.id.payment_sdk_rl_footer)
        val poweredByText = view.findView<TextView>(R.id.pt_tv_powered_by)
        val poweredByLogo = view.findView<ImageView>(R.id.iv_powered_by)

        // Hiding the whole footer takes priority and returns before the logo is set; hiding only
        // the label still lets a custom logo apply.
        when {
            isPoweredByHidden(metaData) -> {
                hideFooter(footerLayout)
                return
            }

            isPoweredByLabelHidden(metaData) -> {
                poweredByText.visibility = View.GONE
            }
        }

        setPoweredByLogo(metaData, poweredByLogo)
    }

    private fun isPoweredByHidden(metaData: Bundle): Boolean =
        metaData.getBoolean("HidePTPoweredBy", false)

    private fun isPoweredByLabelHidden(metaData: Bundle): Boolean =
        metaData.getBoolean("HidePTPoweredByLabel", false)

    private fun setPoweredByLogo(metaData: Bundle, poweredByLogo: ImageView) {
        // getInt returns 0 for a missing key, so the default logo is kept unless a positive
        // resource id is configured.
        val logoRes = metaData.getInt("PTPoweredByLogo")
        if (logoRes > 0) {
            poweredByLogo.setImageResource(logoRes)
        }
    }

    /**
     * Reads the host app's own manifest application meta-data; the metaData bundle is null when
     * the manifest declares none.
     */
    private fun getMetaData(): Bundle? =
        with(requireContext()) {
            packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            ).metaData
        }

    private fun hideFooter(footerLayout: ConstraintLayout) {
        footerLayout.visibility = View.GONE
    }

    private fun observeCardNumber() {
        // updateDiscountView dereferences configDetails directly, so this guard is what makes that
        // hold.
        if (configDetails == null) return

        val baseView = view ?: return
        val cardForm = baseView.findViewById<CardForm>(R.id.card_form) ?: return
        val discountView = baseView.findViewById<TextView>(R.id.pt_tv_original_amount) ?: return

        // Every card number change recomputes the discount and rewrites both the strikethrough
        // price and the amount.
        cardForm.setOnCardNumberChanged { cardNo ->
            updateDiscountView(discountView, cardNo)
        }
    }

    private fun updateDiscountView(discountView: TextView, cardNo: String) {
        // A missing amount is treated as 0.0 and missing discounts as an empty list, which always
        // yields no discount.
        val amount = configDetails!!.amount ?: 0.0
        val discounts = configDetails!!.cardDiscount ?: emptyList()
        val discountedAmount = calculateDiscountedAmount(cardNo, amount, discounts)

        // No match hides the original-price line and showAmount below goes back to the full
        // amount.
        if (discountedAmount == null) {
            discountView.visibility = View.GONE
        } else {
            discountView.visibility = View.VISIBLE
            // OR keeps the view's other paint flags and adds strikethrough.
            discountView.paintFlags = (discountView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)

            val currency = currencyFormatter.getCurrencySymbol(configDetails?.currencyCode)
            // Shows the configured amount, not the 0.0 fallback, so a null amount appears as
            // "null" followed by the symbol.
            discountView.text = "${configDetails?.amount} $currency"
        }

        // Shows the discounted amount when there is one, otherwise the configured amount,
        // otherwise 0.0; e.g. 100.0 with a 10% match shows 90.0.
        view?.let { showAmount(discountedAmount ?: configDetails?.amount ?: 0.0, it) }
    }

    private fun isSavedCardPayment(): Boolean {
        // All three are required; a saved card without request3DS or without a token goes through
        // the normal full-form path.
        return configDetails?.request3DS == true &&
                configDetails?.savedCardInfo != null &&
                configDetails?.token != null
    }

    private fun prefillSavedCard() {
        val rootView = view ?: return

        val cardNumberEt =
            rootView.findViewById<CardEditText>(R.id.bt_card_form_card_number)

        cardNumberEt?.apply {
            // Not focusable, disabled and without a key listener, so the masked number cannot be
            // edited.
            isFocusableInTouchMode = false
            isEnabled = false
            keyListener = null

            // Called only after isSavedCardPayment returned true, which requires savedCardInfo to
            // be non-null.
            val savedCard = configDetails!!.savedCardInfo!!
            setText(savedCard.maskedCard)
            setIcon(savedCard.cardType)
        }

        // Hide non-required inputs
        rootView.findViewById<View>(R.id.cardExpirationLayout).visibility = View.GONE
        // The CVV field is left visible because the saved-card branch of onPayClicked validates
        // only the CVV.
        rootView.findViewById<View>(R.id.showSaveCardNoLayout).visibility = View.GONE
        rootView.findViewById<View>(R.id.cardHolderLayout).visibility = View.GONE
        rootView.findViewById<View>(R.id.tv_must_check_toggle).visibility = View.GONE
    }

    /**
     * Finds the longest matching prefix (binBase) across all discounts
     * and computes the final discounted amount
     */
    private fun calculateDiscountedAmount(
        cardNo: String,
        amount: Double,
        discounts: List<PaymentSdkCardDiscount>
    ): Double? {
        // Minimum length to consider discount
        if (cardNo.length < 4) return null

        // Flattens the prefixes of all discounts into one list so they can be compared by length
        // across discounts.
        val mappedDiscounts = ArrayList<String>()

        // Duplicate prefixes across discounts stay in the list; the lookup below resolves them to
        // the first discount listing that prefix.
        discounts.forEach {
            mappedDiscounts.addAll(it.discountCards)
        }

        // Find the discount with the longest matching card prefix
        val bestMatch = mappedDiscounts
            .sortedByDescending { it.length }
            .firstOrNull { binBase ->
                cardNo.startsWith(binBase)
            } ?: return null

        // Get discount details
        val discount = discounts.firstOrNull { cardDiscount ->
            cardDiscount.discountCards.contains(bestMatch)
        } ?: return null

        // With a matching prefix the discount is applied to the full amount; e.g. prefixes 4111
        // and 411111 both match card 4111111111, and the longer 411111 wins.
        val discountValue = discount.discountValue

        // Calculate discounted amount
        return if (discount.isPercentage) {
            // Percentage: 200.0 with value 15 gives 200 - 30 = 170.0.
            amount - (amount * discountValue / 100.0)
        } else {
            // Fixed amount: 200.0 with value 15 gives 185.0.
            amount - discountValue
        }
    }

    private fun registerResultListeners() {
        // The keys match the keyToListen given to CountrySelectionSheet, so each sheet's result
        // reaches the matching section.
        setFragmentResultListener(REQUEST_BILLING_COUNTRY) { bundle ->
            onBillingCountryBundle(bundle)
        }
        setFragmentResultListener(REQUEST_SHIPPING_COUNTRY) { bundle ->
            onShippingCountryBundle(bundle)
        }
    }

    /**
     * Back presses open the cancel confirmation instead of leaving the screen directly, while this
     * fragment's view exists.
     */
    private fun registerBackCallback() {
        // Enabled from creation, so every back press while the view exists goes through
        // showCancelConfirmation.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Replaces the default back behaviour; the screen is only left through the
                    // dialog's action.
                    showCancelConfirmation()
                }
            }
        )
    }

///////////////////////////////////////////////////////////////////////////
// region: UI setup
///////////////////////////////////////////////////////////////////////////

    /**
     * Shows confirmation dialog for cancelling payment.
     */
    private fun showCancelConfirmation() {
        // cancelPayment is given as the dialog's trailing action.
        showConfirmationDialog(
            title = getString(R.string.payment_sdk_confirmation),
            message = getString(R.string.payment_sdk_cancel_alert)
        ) {
            cancelPayment()
        }
    }

    /**
     * Sets up save card checkbox.
     */
    private fun setupSaveCardCheckbox(view: View) {
        // Tokenise type sets the state: NONE hides checkbox and label; MERCHANT_MANDATORY checks
        // and locks it; USER_OPTIONAL_DEFAULT_ON checks it but leaves it clickable; USER_MANDATORY
        // leaves it unchecked, shows the must-check message and disables pay.
        val cbSaveCard = view.findView<AppCompatCheckBox>(R.id.cb_save_card)
        val tvSaveCard = view.findView<TextView>(R.id.tv_save_card)
        val btnPay = view.findView<Button>(R.id.pt2_pay_button_id)
        val tvToggle = view.findView<TextView>(R.id.tv_must_check_toggle)

        // A null config counts as tokenised because null differs from NONE, so the checkbox is
        // shown.
        cbSaveCard.setVisible(isTokenised())
        tvSaveCard.setVisible(isTokenised())

        // Merchant mandatory tokenisation locks the checkbox
        cbSaveCard.isClickable = !isMerchantMandatory()
        cbSaveCard.isChecked = isMerchantMandatory() || isUserOptionalDefaultOn()

        tvToggle.setVisible(isUserMandatory())
        // Saved-card payments keep the pay button enabled even under USER_MANDATORY.
        if (!isSavedCardPayment())
            btnPay.isEnabled = !isUserMandatory()

        // The toggle only affects the button and message under USER_MANDATORY; for the other types
        // it just changes what isSaveCardChecked reports.
        cbSaveCard.setOnCheckedChangeListener { buttonView, isChecked ->
            onSaveCardToggled(buttonView, btnPay, tvToggle, isChecked)
        }
    }

    private fun isTokenised(): Boolean =
        configDetails?.tokeniseType != PaymentSdkTokenise.NONE

    private fun isMerchantMandatory(): Boolean =
        configDetails?.tokeniseType == PaymentSdkTokenise.MERCHANT_MANDATORY

    private fun isUserOptionalDefaultOn(): Boolean =
        configDetails?.tokeniseType == PaymentSdkTokenise.USER_OPTIONAL_DEFAULT_ON

    private fun isUserMandatory(): Boolean =
        configDetails?.tokeniseType == PaymentSdkTokenise.USER_MANDATORY

    /**
     * Handles back navigation and screen title setup.
     */
    private fun setupHeader(view: View) {
        // goBack goes through the activity's back dispatcher, so the arrow also reaches the
        // registered callback and its confirmation dialog.
        view.findView<View>(R.id.iv_back).onClick {
            goBack()
        }

        val tvTitle = view.findView<TextView>(R.id.payment_sdk_tv_title)
        val title = configDetails?.screenTitle
        // Hidden when the title is null or empty.
        tvTitle.setVisible(title.isNullOrEmpty().not())
        tvTitle.text = configDetails?.screenTitle

        // Limit the header height when there is no logo.
        if (hasNoLogo()) {
            val header = view.findView<ConstraintLayout>(R.id.payment_sdk_cl_header)
            header.maxHeight = dpToPx(100)
        }
    }

    /**
     * Loads order details and expandable sections.
     */
    private fun setupPaymentDetails(view: View) {
        // A missing amount shows as 0.0.
        val amount = configDetails?.amount ?: 0.0
        showAmount(amount, view)

        // Logo.
        loadLogo(view.findView(R.id.pt_iv_logo))

        setupExpandableSections(view)
        setupSaveCardCheckbox(view)

        // Card discounts are not offered for a saved card, so the discount list is hidden.
        if (isSavedCardPayment()) {
            view.findViewById<View>(R.id.payment_sdk_discount_view).visibility = View.GONE
        }
    }

    private fun showAmount(amount: Double, view: View) {
        val currency = currencyFormatter.getCurrencySymbol(configDetails?.currencyCode)
        val amountTextView = view.findView<TextView>(R.id.pt_tv_amount)
        // Uses Double's default text, e.g. 90.0 appears as "90.0" followed by the currency symbol,
        // with no locale formatting.
        amountTextView.text = "$amount $currency"
    }

    /**
     * Configures billing & shipping expandable views.
     */
    private fun setupExpandableSections(view: View) {
        billingInfoView = view.findView(R.id.payment_sdk_expandable_billing_info)
        shippingInfoView = view.findView(R.id.payment_sdk_expandable_shipping_info)
        // The discount view is looked up with findViewById, so the layout must contain
        // payment_sdk_discount_view for the lateinit to hold a view.
        discountsView = view.findViewById(R.id.payment_sdk_discount_view)

        setupDiscounts()
        setupDiscountListener()

        // Each section shows only when its flag is true; a null config hides both.
        shippingInfoView.setVisible(configDetails?.showShippingInfo == true)
        billingInfoView.setVisible(configDetails?.showBillingInfo == true)

        billingInfoView.bind(
            billingDetails = configDetails?.billingDetails,
            lifeCycleOwner = viewLifecycleOwner,
            onCountryClicked = ::showBillingCountrySheet
        )
        // The billing name field is shown only when linking is explicitly false; when linked,
        // setupCardForm copies the billing name into the cardholder field instead.
        billingInfoView.setNameVisible(configDetails?.linkBillingNameWithCardHolderName == false)

        // shouldValidate may be null when the config or the flag is missing.
        shippingInfoView.bind(
            data = configDetails?.shippingDetails,
            lifecycleOwner = viewLifecycleOwner,
            shouldValidate = configDetails?.forceShippingInfoValidation,
            onCountryClicked = ::showShippingCountrySheet
        )
    }

    /**
     * Shows the discount titles when card discounts exist.
     */
    private fun setupDiscounts() {
        // When there are no discounts the view keeps the visibility from the layout.
        if (hasCardDiscounts()) {
            discountsView.visibility = View.VISIBLE
            discountsView.setTitles(getDiscountTitles())
        }
    }

    private fun setupDiscountListener() {
        discountsView.setSeeAllClickListener {
            showAllDiscounts()
        }
    }

    private fun showDiscountsSheet(discountsTitles: List<String>) {
        // The sheet receives a mutable copy of the titles and is added with an empty tag.
        DiscountTitlesSheet.newInstance(
            discountsTitles = discountsTitles.toMutableList()
        ).show(childFragmentManager, "")
    }

    private fun getDiscountTitles(): List<String> =
        configDetails?.cardDiscount?.map {
            it.discountTitle
        } ?: emptyList()

    private fun hasCardDiscounts(): Boolean =
        configDetails?.cardDiscount.isNullOrEmpty().not()

    /**
     * Shows billing info country selection.
     */
    private fun showBillingCountrySheet() {
        showCountrySheet(REQUEST_BILLING_COUNTRY)
    }

    /**
     * Shows shipping info country selection.
     */
    private fun showShippingCountrySheet() {
        showCountrySheet(REQUEST_SHIPPING_COUNTRY)
    }

    /**
     * Shows country selection sheet.
     */
    private fun showCountrySheet(requestKey: String) {
        // The request key tells the sheet which result key to answer on, so billing and shipping
        // choices do not mix.
        CountrySelectionSheet.newInstance(
            keyToListen = requestKey
        ).show(childFragmentManager, "")
    }

///////////////////////////////////////////////////////////////////////////
// region: Card setup & payment
///////////////////////////////////////////////////////////////////////////

    private fun loadLogo(logo: ImageView) {
        // Order of sources: nothing when neither bitmap nor URL is set, then the bitmap, then the
        // URL.
        if (hasNoLogo()) {
            logo.hide()
            return
        }

        val logoBitmap = configDetails?.logoBitmap
        if (logoBitmap != null) {
            logo.setImageBitmap(logoBitmap)
        } else {
            loadLogoUrl(logo)
        }
    }

    /**
     * Loads logo from URL, file scheme or HTTP.
     */
    private fun loadLogoUrl(logo: ImageView) {
        // Reached only with a null bitmap, so hasNoLogo guarantees logoUrl is set here.
        val uri = configDetails?.logoUrl
            ?.let {
                Uri.parse(it)
            }
        // Only file-scheme URIs are loaded locally; every other scheme is fetched over the
        // network.
        if (uri?.scheme == "file") {
            logo.setImageURI(uri)
        } else {
            downloadLogo(logo)
        }
    }

    /**
     * Downloads logo from HTTP URL.
     */
    private fun downloadLogo(imageView: ImageView) {
        // Runs on the IO dispatcher so the network call stays off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val logoUrl = configDetails?.logoUrl
                val url = URL(logoUrl)
                val conn = url.openConnection() as HttpURLConnection
                conn.connect()
                // use closes the stream after decoding, before the connection is disconnected.
                val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                conn.disconnect()
                // Views may only be touched on the main thread
                withContext(Dispatchers.Main) { imageView.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                // Any failure in building the URL, connecting or reading hides the logo instead of
                // crashing.
                withContext(Dispatchers.Main) { imageView.hide() }
            }
        }
    }

    private fun hasNoLogo(): Boolean =
        configDetails?.logoBitmap == null && configDetails?.logoUrl == null

    /**
     * Sets up pay click listener and optional card scanner.
     */
    private fun setupPayButton(view: View, cardForm: CardForm) {
        val btnPay = view.findView<View>(R.id.pt2_pay_button_id)
        btnPay.onClick {
            onPayButtonClicked(cardForm)
        }

        // Without a config, or when the scanner is hidden, no touch listener is attached and the
        // card field handles touches normally.
        configDetails?.let { config ->
            if (!config.hideCardScanner) {
                setupCardTouchListener(cardForm)
            }
        }
    }

    /**
     * Sets up touch listener for the card scanner icon.
     */
    private fun setupCardTouchListener(cardForm: CardForm) {
        // The listener is attached to the card number field, where the scan icon is drawn.
        with(cardForm.cardEditText) {
            setOnTouchListener { view, event ->
                onCardTouch(cardForm, view, event)
            }
        }
    }

    /**
     * Returns the X coordinate of the scan icon within the field.
     */
    private fun getScanIconX(et: EditText): Int =
        et.width - et.compoundDrawables[2].bounds.width()

    /**
     * Observes ViewModel LiveData for state changes.
     */
    private fun observeViewModel(root: View) {
        // While loading, the progress bar shows and the pay button is disabled.
        viewModel.loading.observe(viewLifecycleOwner) { setLoading(root, it) }
        viewModel.successLiveData.observe(viewLifecycleOwner) { onTransactionSuccess(it) }
        // A failure response here is a redirect: it leads to the 3DS screen.
        viewModel.failureLiveData.observe(viewLifecycleOwner) { onRedirect(it) }
        // Error responses, generic failures and empty responses each end the flow through
        // finishWithError.
        viewModel.errorEvent.observe(viewLifecycleOwner) { onTransactionError(it) }
        viewModel.failureEvent.observe(viewLifecycleOwner) { onGenericError(it) }
        viewModel.emptyEvent.observe(viewLifecycleOwner) { onNetworkError(it) }
    }

    /**
     * Initializes CardForm fields and displays.
     */
    private fun setupCardForm(cardForm: CardForm) {
        // Number, expiry and CVV are all required, so cardForm.isValid in onPayClicked checks all
        // three.
        cardForm
            .setCardNumberRequired(true)
            .setExpirationRequired(true)
            .setCvvRequired(true)
            .setDisplayOption(2)
            .setCardScanHidden(configDetails?.hideCardScanner ?: false)
            .setup(requireActivity())

        // A null config or null flag counts as linked, so the billing name is copied into the
        // cardholder field.
        if (configDetails?.linkBillingNameWithCardHolderName ?: true) {
            cardForm.cardholderNameEditText.setText(configDetails?.billingDetails?.name)
        }
    }

    /**
     * Validates inputs and initiates payment.
     */
    private fun onPayClicked(cardForm: CardForm) {
        // The countdown stops on every tap, even when validation below then rejects the input.
        cancelCountdown()

        // In debug mode billing, and later shipping, validation is skipped entirely.
        if (SdkConfig.isDebugMode.not()) {
            billingInfoView.validateAndShowErrors()
        }

        // Saved-card path: only the CVV and billing info are checked; shipping is not validated
        // here.
        if (isSavedCardPayment()) {
            val rootView = view ?: return

            val cvvView =
                rootView.findViewById<CvvEditText>(
                    R.id.bt_card_form_cvv
                ) ?: return

            // validate runs first so the field shows its error state before isValid is read.
            cvvView.validate()
            if (cvvView.isValid) {

                if (SdkConfig.isDebugMode.not() && !billingInfoView.isValid()) {
                    return
                }

                // Once a redirect has stored a reference, a second attempt finishes with code "4"
                // instead of paying again.
                if(transactionRef.isNullOrEmpty().not()){
                    finishWithError(ErrorResponseBody("4","Duplicate transaction",null))
                    return
                }

                // Progress shows before pay; the save-card flag is sent only when tokenisation is
                // on and the box is checked.
                showProgress()
                viewModel.pay(
                    cardForm.cardNumber,
                    cardForm.expirationYear,
                    cardForm.expirationMonth,
                    cardForm.cardholderName,
                    cardForm.cvv,
                    isSaveCardChecked()
                )
                return
            }
            // An invalid CVV leaves the screen as it is, with the countdown already cancelled.
            return
        } else {
            // Shipping errors are shown before the card check so all problems appear at once;
            // billing errors were shown above.
            if (SdkConfig.isDebugMode.not())
                shippingInfoView.validateAndShowErrors()

            // The order is card form, then billing, then shipping; the first invalid one stops the
            // payment.
            if (cardForm.isValid) {
                if (SdkConfig.isDebugMode.not()) {
                    val billingValid = billingInfoView.isValid()
                    if (!billingValid) return

                    val shippingValid = shippingInfoView.isValid()
                    if (!shippingValid) return
                }

                // The same duplicate guard as the saved-card path.
                if(transactionRef.isNullOrEmpty().not()){
                    finishWithError(ErrorResponseBody("4","Duplicate transaction",null))
                    return
                }

                showProgress()
                viewModel.pay(
                    cardForm.cardNumber,
                    cardForm.expirationYear,
                    cardForm.expirationMonth,
                    cardForm.cardholderName,
                    cardForm.cvv,
                    isSaveCardChecked()
                )
                return
            }
            return
        }

    }

    private fun isSaveCardChecked(): Boolean {
        val checkbox: CheckBox? = view?.findView(R.id.cb_save_card)
        // False when tokenisation is off, the view is gone or the checkbox is missing.
        return isTokenised() && checkbox != null && checkbox.isChecked
    }

    /**
     * Starts card scanning process.
     */
    private fun startCardScan() {
        // Does nothing when no scanner was created.
        cardScanner?.a(
            true,
            true,
            true
        )
    }

///////////////////////////////////////////////////////////////////////////
// region: Navigation & factories
///////////////////////////////////////////////////////////////////////////

    /**
     * Creates card scanner with callback.
     */
    private fun createCardScanner(cardForm: CardForm) =
        f.b.a(
            requireActivity(),
            { onCardScanned(cardForm, it) }
        )

    /**
     * Navigates to given fragment.
     */
    private fun navigateTo(fragment: Fragment) {
        // Replaces the activity's content and adds the change to the back stack, so popping it
        // returns to this fragment.
        requireActivity().supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .replace(android.R.id.content, fragment, "")
            .commit()
    }

    private fun goBack() {
        // ComponentActivity routes this through onBackPressedDispatcher, where this fragment's
        // callback opens the cancel confirmation.
        requireActivity().onBackPressed()
    }

    /**
     * Creates the view model factory.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory =
        CreditCardViewModelFactory(
            CreditCardRepository(AesEncryptor(SdkConfig.authToken)),
            PaymentConfigValidator(
                configurationDetails = configDetails
            ),
            configDetails
        )

    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Only top and bottom padding change; left and right keep their layout values.
        v.updatePadding(top = systemBars.top, bottom = systemBars.bottom)
        // Returned unconsumed so child views still receive the insets.
        return insets
    }

    private fun onBillingCountryBundle(bundle: Bundle) {
        // The result is a "code,name" string, e.g. "AE,United Arab Emirates" gives code AE and
        // that name; a missing string gives a null code and an empty name.
        val pair = bundle.getString(RESULT_BUNDLE_COUNTRY_ISO)?.split(",")
        val countryCode = pair?.get(0)
        val countryName = pair?.get(1) ?: ""
        billingInfoView.setCountry(countryCode, countryName)
    }

    private fun onShippingCountryBundle(bundle: Bundle) {
        // Same format as the billing result, applied to the shipping section.
        val pair = bundle.getString(RESULT_BUNDLE_COUNTRY_ISO)?.split(",")
        val countryCode = pair?.get(0)
        val countryName = pair?.get(1) ?: ""
        shippingInfoView.setCountry(countryCode, countryName)
    }

    private fun onSaveCardToggled(
        buttonView: CompoundButton,
        payButton: Button,
        toggleMessage: TextView,
        isChecked: Boolean
    ) {
        // Only USER_MANDATORY ties the pay button to the checkbox; the must-check message shows
        // exactly while the button is disabled.
        if (isUserMandatory()) {
            payButton.isEnabled = isChecked
            toggleMessage.setVisible(!payButton.isEnabled)
        }
    }

    private fun onCardTouch(cardForm: CardForm, view: View, event: MotionEvent): Boolean {
        // A tap counts as a scan when released at or right of the field width minus the right
        // drawable's width, e.g. width 600 with a 48-wide icon needs x at least 552; other touches
        // return false and reach the field.
        return if (event.action == MotionEvent.ACTION_UP &&
            event.x >= getScanIconX(cardForm.cardEditText)
        ) {
            startCardScan(); true
        } else false
    }

    private fun setLoading(view: View, isLoading: Boolean) {
        view.findView<View>(R.id.cc_progress_bar).setVisible(isLoading)
        // The button is re-enabled when loading ends, even if USER_MANDATORY had disabled it.
        view.findView<Button>(R.id.pt2_pay_button_id).isEnabled = isLoading.not()
    }

    private fun onTransactionSuccess(response: TransactionResponseBody) {
        finishWithResponse(response)
    }

    private fun onRedirect(response: TransactionResponseBody) {
        // The reference is stored before navigating, which arms the duplicate guard in
        // onPayClicked.
        transactionRef = response.tranRef
        navigateTo(
            ThreeDsFragment.newInstance(
                configDetails?.profileId,
                response.redirectUrl,
                response.returnUrl,
                response.tranRef
            )
        )
    }

    private fun onTransactionError(response: ErrorResponseBody) {
        finishWithError(response)
    }

    private fun onGenericError(failed: Boolean) {
        // Both generic and network failures use code "-1"; only the message string differs.
        finishWithError(
            ErrorResponseBody(
                "-1",
                getString(R.string.payment_sdk_error_generic),
                null
            )
        )
    }

    private fun onNetworkError(noNetwork: Boolean) {
        finishWithError(
            ErrorResponseBody(
                "-1",
                getString(R.string.payment_sdk_error_network),
                null
            )
        )
    }

    private fun onCardScanned(cardForm: CardForm, result: h?) {
        // Only an h.b result fills the form; any other value, including null, shows the
        // scanner-failed toast.
        if (result is h.b) {
            // a() is read into card; d() goes into the card number field and a non-null a() of
            // card into the cardholder name.
            val card = result.a()
            cardForm.cardEditText.setText(card.d())
            card.a()?.let { cardForm.cardholderNameEditText.setText(it) }
            val month = card.b()
            val year = card.c()
            if (month != null && year != null) {
                // Expiry text is b() followed by c() without its first two characters, e.g. "04"
                // and "2027" give "0427"; it is set only when both are non-null.
                cardForm.expirationDateEditText.setText("$month${year.drop(2)}")
            }
        } else {
            showErrorToast(getString(R.string.payment_sdk_error_card_scanner_failed))
        }
    }

    private fun onPayButtonClicked(cardForm: CardForm) {
        onPayClicked(cardForm)
    }

    private fun showAllDiscounts() {
        showDiscountsSheet(getDiscountTitles())
    }

    companion object Factory {
        /**
         * Argument key under which newInstance stores the config and configDetails reads it back.
         */
        private const val PT_CONFIG = "ptConfig"
        /**
         * Result bundle key holding the "code,name" country string.
         */
        private const val RESULT_BUNDLE_COUNTRY_ISO = "countryIso"
        /**
         * The two request keys keep billing and shipping country results apart.
         */
        private const val REQUEST_BILLING_COUNTRY = "kb"
        private const val REQUEST_SHIPPING_COUNTRY = "ks"

        /**
         * Creates new instance with payment config.
         */
        fun newInstance(ptConfig: PaymentSdkConfigurationDetails): CreditCardFragment =
            CreditCardFragment().apply {
                // The config goes into the arguments so it is restored with the fragment and read
                // lazily by configDetails.
                arguments = bundleOf(PT_CONFIG to ptConfig)
            }
    }
}
