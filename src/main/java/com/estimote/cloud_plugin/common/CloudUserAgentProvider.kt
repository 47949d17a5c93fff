/*
 * Builds the User-Agent text from the app name, device name, Android version and SDK name and
 * version; it is computed on the first read of userAgent and then reused.
 */
package com.estimote.cloud_plugin.common

import android.content.Context
import android.os.Build

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo

import java.nio.charset.CharsetEncoder

import kotlin.text.startsWith

class CloudUserAgentProvider
constructor(private val context: Context,
            private val sdkInfo: CloudSdkInfo,
            private val asciiEncoder: CharsetEncoder) {

    val userAgent: String by lazy {
        "${getApplicationName()} (" +
                "${getDeviceName()}; Android ${sdkInfo.getAndroidOsVersion()}) " +
                "${sdkInfo.getSdkName()}/${sdkInfo.getSdkVersionName()} like EstimoteSDK/4.12.0"
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The prefix check is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme
        // X1", not "Acme Acme X1".
        return if (model.startsWith(manufacturer)) Build.MODEL
        else "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    private fun getApplicationName(): String {
        // A zero labelRes means there is no label resource, so the package name is used; a label
        // the ASCII encoder cannot encode also falls back to the package name.
        if (context.applicationInfo.labelRes == 0)
            return context.packageName

        val applicationName = context.getString(context.applicationInfo.labelRes)
        return if (asciiEncoder.canEncode(applicationName))
            applicationName
        else
            context.packageName
    }
}
