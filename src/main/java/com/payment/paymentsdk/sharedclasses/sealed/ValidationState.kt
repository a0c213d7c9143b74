/*
 * Lists the outcomes a payment-configuration check can report as one sealed hierarchy, so a when
 * over it can be exhaustive. Outcomes without data are data objects whose toString is overridden
 * to a short label. Checks on billing, shipping, discount, currency and flag fields are plain
 * classes carrying a Boolean. Those plain classes are not data classes, so they compare by
 * reference and print with the default class-and-hash toString.
 */
package com.payment.paymentsdk.sharedclasses.sealed

sealed class ValidationState {

     /**
      * A data object would print its own name, AllValidState; the override drops the State suffix
      * to give AllValid, and each object below follows the same pattern.
      */
     data object AllValidState : ValidationState() {
        override fun toString(): String {
            return "AllValid"
        }
    }

    data object ClientKeyState : ValidationState() {
        override fun toString(): String {
            return "ClientKey"
        }
    }

    data object ServerKeyState : ValidationState() {
        override fun toString(): String {
            return "ServerKey"
        }
    }

    data object CartIdState : ValidationState() {
        override fun toString(): String {
            return "CartId"
        }
    }

    data object CartDescriptionState : ValidationState() {
        override fun toString(): String {
            return "CartDescription"
        }
    }

    data object CustomerIpState : ValidationState() {
        override fun toString(): String {
            return "CustomerIp"
        }
    }

    /**
     * Because equality is by reference, BillingStreetState(true) == BillingStreetState(true) is
     * false, so matching goes through an is check and then value.
     */
    class BillingStreetState(val value: Boolean) : ValidationState()
    class BillingZipState(val value: Boolean) : ValidationState()
    /**
     * Unlike the classes around it, this one and CardDiscountOptionState keep value private, so
     * outside code can tell only the type of the result, not its Boolean.
     */
    class CardDiscountFlagState(private val value: Boolean) : ValidationState()
    class CardDiscountOptionState(private val value: Boolean) : ValidationState()
    class CartFlagState(val value: Boolean) : ValidationState()
    class PaymentFlagState(val value: Boolean) : ValidationState()


    data object CartAmountState : ValidationState() {
        override fun toString(): String {
            return "CartAmount"
        }
    }

    data object ProfileIdState : ValidationState() {
        override fun toString(): String {
            return "ProfileId"
        }
    }

    class ShippingCityState(val value: Boolean) : ValidationState()
    class ShippingCountryState(val value: Boolean) : ValidationState()

    /**
     * The label is APMS in capitals, not the Apms spelling of the object name.
     */
    data object ApmsState : ValidationState() {
        override fun toString(): String {
            return "APMS"
        }
    }

    class ShippingEmailState(val value: Boolean) : ValidationState()
    class ShippingNameState(val value: Boolean) : ValidationState()

    data object Request3DSWithSavedCardInfoState : ValidationState() {
        override fun toString(): String {
            return "Request3DSWithSavedCardInfo"
        }
    }

    class ShippingPhoneState(val value: Boolean) : ValidationState()
    class ShippingStateState(val value: Boolean) : ValidationState()

    data object Request3DSWithTokenState : ValidationState() {
        override fun toString(): String {
            return "Request3DSWithToken"
        }
    }

    class ShippingStreetState(val value: Boolean) : ValidationState()
    class ShippingZipState(val value: Boolean) : ValidationState()

    data object CardDiscountState : ValidationState() {
        override fun toString(): String {
            return "CardDiscount"
        }
    }

    data object CardDiscountValueState : ValidationState() {
        override fun toString(): String {
            return "CardDiscountValue"
        }
    }

    /**
     * Each of these three has its own label, so logs and string comparisons can tell
     * BillingObjectNull, ShippingObjectNull and ObjectNull apart.
     */
    data object BillingObjectNullState : ValidationState() {
        override fun toString(): String {
            return "BillingObjectNull"
        }
    }

    data object ShippingObjectNullState : ValidationState() {
        override fun toString(): String {
            return "ShippingObjectNull"
        }
    }

    data object ObjectNullState : ValidationState() {
        override fun toString(): String {
            return "ObjectNull"
        }
    }

    class BillingCityState(val value: Boolean) : ValidationState()
    class BillingCountryState(val value: Boolean) : ValidationState()
    class BillingEmailState(val value: Boolean) : ValidationState()
    class BillingNameState(val value: Boolean) : ValidationState()
    class BillingPhoneState(val value: Boolean) : ValidationState()
    class BillingStateState(val value: Boolean) : ValidationState()
    /**
     * Like the billing classes above, these last four wrap a public Boolean and have no label of
     * their own, so their toString gives the class name with a hash code.
     */
    class DiscountCardsState(val value: Boolean) : ValidationState()
    class DiscountTitleState(val value: Boolean) : ValidationState()
    class CurrencyCodeState(val value: Boolean) : ValidationState()
    class MerchantCountryState(val value: Boolean) : ValidationState()
}
