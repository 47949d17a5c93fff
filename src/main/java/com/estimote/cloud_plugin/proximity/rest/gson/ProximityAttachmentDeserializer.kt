/*
 * Builds an [EstimoteProximityAttachment] from a device response by reading its "identifier" and
 * searching shadow.tags for an embedded attachment object. Either part may come out null without
 * raising an error, and FilterInvalidIdentifiers and FilterNullAttachments drop such entries.
 */
package com.estimote.cloud_plugin.proximity.rest.gson

import com.estimote.cloud_plugin.proximity.model.EstimoteProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.lang.reflect.Type

class ProximityAttachmentDeserializer : JsonDeserializer<ProximityAttachment> {

    /**
     * One parser instance is reused for every tag of every call.
     */
    private val jsonParser = JsonParser()

    /**
     * Transforms a device response to [ProximityAttachment]
     */
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): ProximityAttachment {
        val deviceId = json?.getDeviceId()
        val attachment = json
                ?.asJsonObject
                ?.getShadow()
                ?.getTags()
                ?.getAttachment()

        // A null json leaves both fields null, which produces an attachment with an empty device
        // id and no attachment object.
        return EstimoteProximityAttachment(deviceId, attachment)
    }

    private fun JsonObject.getShadow() = this
            .nullableElement("shadow")
            ?.asJsonObject

    private fun JsonObject.getTags() = this
            .nullableElement("tags")
            ?.asJsonArray

    private fun JsonElement.getDeviceId() = this
            .asJsonObject
            .nullableElement("identifier")
            ?.asString

    private fun JsonObject.nullableElement(elementName: String)
            = get(elementName)?.let { if (it.isJsonNull) null else it }

    // Tags are JSON strings; the first one that parses and holds an "attachment" object wins
    private fun JsonArray.getAttachment() = this
            .mapNotNull { tag ->
                try {
                    // Every tag is parsed before firstOrNull picks one. For tags ["x",
                    // "{\"a\":1}", "{\"attachment\":{\"k\":\"v\"}}"] the first two yield null and
                    // the third gives {"k":"v"}.
                    jsonParser.parse(tag.asString).asJsonObject
                            .takeIf { it.has("attachment") }
                            ?.getAsJsonObject("attachment")
                } catch (e: Exception) {
                    // Non-string tags, malformed JSON, non-object tags and a non-object attachment
                    // all land here and are skipped.
                    null
                }
            }
            .firstOrNull()

}
