package com.estimote.cloud_plugin.proximity.model

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonObject

class EstimoteProximityAttachment internal constructor(
        private val rawDeviceId: String?,
        private val json: JsonObject?) : ProximityAttachment {

    /**
     * A null raw id becomes empty, so callers never see null but must treat "" as missing.
     */
    override val deviceId
        get() = rawDeviceId ?: ""

    override val keys: List<String>
        get() = json?.entrySet()?.map { it.key } ?: emptyList()

    /**
     * A null value only checks that the key exists; otherwise the stored value must equal it as a
     * string.
     */
    override fun hasPair(key: String, value: String?)
            = value?.let { hasKeyAndValue(key, it) } ?: hasKey(key)

    override fun hasAttachment() = json != null

    private fun hasKey(key: String)
            = json?.has(key) ?: false

    /**
     * A non-primitive stored value makes asString throw instead of returning false.
     */
    private fun hasKeyAndValue(key: String, value: String)
            = json?.get(key)?.asString == value
}
