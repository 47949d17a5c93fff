/*
 * Walks a response along data, settings, advertisers, the first mesh entry and its
 * mesh_identifier, and wraps the resulting Long in [MeshId]. Each step takes the previous object
 * and returns null when its key is missing or holds JSON null, so a gap anywhere ends the chain
 * early.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

/**
 * Transforms a response holding data.settings.advertisers.mesh to [MeshId]
 */
class MeshIdDeserializer : JsonDeserializer<MeshId> {

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): MeshId {
        // For {"data":{"settings":{"advertisers":{"mesh":[{"mesh_identifier":42}]}}}} this yields
        // 42, and without "advertisers" it yields null.
        val meshId = getData(json)
                ?.run(this::getSettings)
                ?.run(this::getAdvertisers)
                ?.run(this::getMeshData)
                ?.run(this::getMeshId)

        // A null id is still wrapped, so callers receive a MeshId even when the response has no
        // mesh.
        return meshId.let(::MeshId)
    }

    private fun getData(json: JsonElement?) = json
            ?.asJsonObject
            ?.run { nullableElement(this, "data") }
            ?.asJsonObject

    private fun getSettings(data: JsonObject) = data
            .run { nullableElement(this, "settings") }
            ?.asJsonObject

    private fun getAdvertisers(settings: JsonObject) = settings
            .run { nullableElement(this, "advertisers") }
            ?.asJsonObject

    /**
     * Only the first mesh entry is read; an empty array yields null.
     */
    private fun getMeshData(advertisers: JsonObject) = advertisers
            .run { nullableElement(this, "mesh") }
            ?.asJsonArray
            ?.firstOrNull()
            ?.asJsonObject

    private fun getMeshId(meshData: JsonObject) = meshData
            .run { nullableElement(this, "mesh_identifier") }
            ?.asLong

    /**
     * Gson's get returns null for absent keys, and JSON null is folded into that same case so each
     * step needs only one null check.
     */
    private fun nullableElement(json: JsonObject, elementName: String) = json
            .get(elementName)
            ?.nullIfJsonNull()

    private fun JsonElement.nullIfJsonNull() = if (this.isJsonNull) null else this
}
