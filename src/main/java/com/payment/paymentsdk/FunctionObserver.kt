package com.payment.paymentsdk

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/*
 * Wraps a function so it can be registered as a LiveData observer;
 * two wrappers are equal when they wrap the same function.
 * */
internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equal only to another Observer that is also a FunctionAdapter with the same delegate;
     * hashCode uses the same delegate so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>) return false
        return other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
