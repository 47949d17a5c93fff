/*
 * Answers key and key-value queries over a device's parsed attachment object, and treats a missing
 * object as one with no keys.
 */
package com.estimote.cloud_plugin.proximity.model

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonObject

class EstimoteProximityAttachment internal constructor(
        private val rawDeviceId: String?,
        private val json: JsonObject?) : ProximityAttachment {

    override val deviceId
        get() = rawDeviceId ?: ""

    override val keys: List<String>
        get() = json?.entrySet()?.map { it.key } ?: emptyList()

    /**
     * A null value asks only whether the key exists. Otherwise the stored value must equal it as a
     * string, so a missing key gives false.
     */
    override fun hasPair(key: String, value: String?)
            = value?.let { hasKeyAndValue(key, it) } ?: hasKey(key)

    override fun hasAttachment() = json != null

    private fun hasKey(key: String)
            = json?.has(key) ?: false

    /**
     * A stored value that cannot be read as a string makes this return false.
     */
    private fun hasKeyAndValue(key: String, value: String)
            = runCatching { json?.get(key)?.asString == value }.getOrDefault(false)
}
