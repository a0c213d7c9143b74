package com.payment.paymentsdk.sharedclasses.model.request

import com.google.gson.annotations.SerializedName

/**
 * The device and integration that a request comes from.
 */
data class PtDeviceInfo(
    @SerializedName("os")
    val os: String,
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("device_model")
    val deviceModel: String,
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("plugin_name")
    val pluginName: String,
    @SerializedName("plugin_version")
    val pluginVersion: String
)
