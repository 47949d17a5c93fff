// Stand-in for the Estimote internal plugins API (com.estimote.internal_plugins_api), written for this
// project from the calls of com.estimote.cloud_plugin: only the members that those files use.
package com.estimote.internal_plugins_api.cloud.proximity

/** A device's proximity attachment: the key/value pairs attached to it in the cloud. */
interface ProximityAttachment {
    val deviceId: String
    val keys: List<String>
    fun hasPair(key: String, value: String?): Boolean
    fun hasAttachment(): Boolean
}
