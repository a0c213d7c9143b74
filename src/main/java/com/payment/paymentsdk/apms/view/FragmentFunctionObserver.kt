package com.payment.paymentsdk.apms.view

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a lambda to a LiveData [Observer]; two adapters are equal when they wrap the same function.
 */
internal class FragmentFunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(o: T) {
        function(o)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equal to any FunctionAdapter observer wrapping this lambda, so a second wrapper around it
     * matches this one.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Must follow equals, so it hashes only the wrapped lambda.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
