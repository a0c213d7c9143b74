/*
 * Every setValue raises one shared pending flag. Each wrapped observer delivers the value only if
 * it is the one that clears that flag.
 */
package com.payment.paymentsdk.helper.livedata

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-off events: each value set is delivered once, so an observer that attaches
 * later or again after a configuration change does not see it a second time.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Because the flag is shared, each value reaches only one observer. An observer that
        // subscribes again after delivery is called with the value but finds the flag cleared, so
        // it skips it.
        super.observe(owner) { t ->
            if (pending.compareAndSet(true, false)) observer.onChanged(t)
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
