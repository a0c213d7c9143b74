package com.payment.paymentsdk

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a lambda to a LiveData [Observer]; two adapters are equal when they wrap the same function.
 */
internal class LiveDataFunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(o: T) {
        function(o)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Any Observer that is also a FunctionAdapter around the same lambda counts as equal, so both
     * adapter types compare alike.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hashes the wrapped lambda so equal adapters hash the same.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
