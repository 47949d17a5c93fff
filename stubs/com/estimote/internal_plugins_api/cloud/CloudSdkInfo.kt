// Stand-in for the Estimote internal plugins API (com.estimote.internal_plugins_api), written for this
// project from the calls of com.estimote.cloud_plugin: only the members that those files use.
package com.estimote.internal_plugins_api.cloud

interface CloudSdkInfo {
    fun getAndroidOsVersion(): String
    fun getSdkName(): String
    fun getSdkVersionName(): String
}
