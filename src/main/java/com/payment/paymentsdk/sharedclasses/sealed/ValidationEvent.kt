/*
 * The event a billing or shipping validator posts: Success, MissingDetails when there are no
 * details at all, or one error class per field.
 */
package com.payment.paymentsdk.sharedclasses.sealed

/**
 * What a billing or shipping form check found; isEmpty tells an empty field from a rejected one.
 */
sealed class ValidationEvent {
    data object MissingDetails : ValidationEvent()
    data object Success : ValidationEvent()
    /**
     * These are plain classes, not data classes, so events compare by identity; check them by
     * type.
     */
    class CountryError(val isEmpty: Boolean) : ValidationEvent()
    class CityError(val isEmpty: Boolean) : ValidationEvent()
    class StateError(val isEmpty: Boolean) : ValidationEvent()
    class AddressError(val isEmpty: Boolean) : ValidationEvent()
    class ZipError(val isEmpty: Boolean) : ValidationEvent()
    class EmailError(val isEmpty: Boolean) : ValidationEvent()
    class PhoneError(val isEmpty: Boolean) : ValidationEvent()
    class NameError(val isEmpty: Boolean) : ValidationEvent()
}
