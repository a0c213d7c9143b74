/*
 * Short view and fragment helpers: Gson serialization, visibility, debounced clicks, dialogs,
 * toasts and child fragment results.
 */
package com.payment.paymentsdk.helper.extensions

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.gson.Gson

/**
 * Builds a new Gson on every call; null serializes to the text null.
 */
fun Any?.toJson(): String = Gson().toJson(this)

fun <T : View> View.findView(id: Int): T = findViewById(id)

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.setVisible(visible: Boolean) {
    // Hidden views use GONE, so they take no space in the layout.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.show() = setVisible(true)

fun View.hide() = setVisible(false)

/**
 * Runs action on a click unless the view is still blocked by debounce.
 */
fun View.setDebouncedClickListener(action: () -> Unit) = setOnClickListener { if (isEnabled) action() }

/**
 * Blocks clicks on the view for ms milliseconds.
 */
fun View.debounce(ms: Long) {
    // Works together with setDebouncedClickListener, which checks isEnabled: after debounce(500),
    // a second tap within 500 ms is ignored.
    isEnabled = false
    postDelayed({ isEnabled = true }, ms)
}

/**
 * Brings a billing or shipping section that failed validation into view.
 */
fun View.highlightInvalid() {
    // The rectangle is the view's own bounds in its own coordinates, so the whole view is asked
    // onto the screen.
    requestRectangleOnScreen(Rect(0, 0, width, height))
}

fun Fragment.showConfirmationDialog(title: String, message: String, onConfirm: () -> Unit) {
    // Only OK runs onConfirm; Cancel just dismisses the dialog.
    AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

fun Fragment.showErrorToast(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}

/**
 * Listens for results that sheets shown on this fragment's childFragmentManager post under key.
 */
fun Fragment.setFragmentResultListener(key: String, listener: (Bundle) -> Unit) {
    // Registered on the child fragment manager with this fragment as lifecycle owner, so results
    // are delivered only while the fragment is at least started.
    childFragmentManager.setFragmentResultListener(key, this) { _, bundle -> listener(bundle) }
}
