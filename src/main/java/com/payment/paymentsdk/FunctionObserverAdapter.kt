package com.payment.paymentsdk

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards each value to [function]; adapters wrapping the same function are equal.
 */
internal class FunctionObserverAdapter<T>(private val function: (T?) -> Unit) : Observer<T>, FunctionAdapter {

  override fun onChanged(value: T) {
    function.invoke(value)
  }

  override fun getFunctionDelegate(): Function<*> = function

  /**
   * Equality compares the wrapped functions, so a new adapter around the same function matches one
   * that is already registered, for example on removal.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is Observer<*>)
      return false
    if (other is FunctionAdapter)
      return getFunctionDelegate() == other.getFunctionDelegate()
    return false
  }

  /**
   * Hashes the wrapped function so it agrees with equals.
   */
  override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
