/*
 * Builds the PtDeviceInfo sent with a payment request from Build fields and the host app's package
 * name.
 */
package com.payment.paymentsdk.helper.utilities

import android.app.Activity
import android.os.Build
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo

/**
 * Describes the device and the integration (plugin) that a payment is sent from.
 */
class PluginInfoProvider(private val activity: Activity) {
    /**
     * Null Build fields become empty strings, because PtDeviceInfo's fields are non-null.
     */
    fun getDeviceInfo(pluginName: String, pluginVersion: String) = PtDeviceInfo(
        os = "android",
        osVersion = Build.VERSION.RELEASE ?: "",
        deviceModel = Build.MODEL ?: "",
        appId = activity.packageName,
        pluginName = pluginName,
        pluginVersion = pluginVersion
    )
}
