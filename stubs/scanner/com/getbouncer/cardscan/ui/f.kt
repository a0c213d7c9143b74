// Stand-in for the card-scanning camera library (com.getbouncer.cardscan), which is not available
// here; a camera is a device. It "sees" the card that its caller placed in b.cardInView.
package com.getbouncer.cardscan.ui

import android.app.Activity

/** A scanner; [a] reports the card before the stand-in camera, or h.c when there is none. */
class f private constructor(private val callback: (h?) -> Unit) {

    /** Starts a scan; the library's scan options mean nothing to the stand-in. */
    fun a(vararg options: Boolean) {
        // Reports within the call; a real camera scan can report only after capturing frames.
        callback(b.cardInView?.let { h.b(it) } ?: h.c)
    }

    companion object b {
        /** The card placed before the stand-in camera, or null for none. */
        var cardInView: ScannedCard? = null

        @Suppress("UNUSED_PARAMETER")
        fun a(activity: Activity, callback: (h?) -> Unit): f = f(callback)
    }
}
