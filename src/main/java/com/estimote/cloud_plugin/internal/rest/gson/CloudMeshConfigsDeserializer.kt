/*
 * Gson deserializer that turns a JSON array of mesh entries into CloudMeshConfigs, reading each
 * entry's numeric mesh_identifier and its devices array of strings.
 */
package com.estimote.cloud_plugin.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class CloudMeshConfigsDeserializer: JsonDeserializer<CloudMeshConfigs> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): CloudMeshConfigs {
        return CloudMeshConfigs(getMeshConfigsList(json))
    }

    private fun getMeshConfigsList(json: JsonElement?): List<CloudMeshConfig> {
        // Only a null json yields an empty list. A non-array element makes asJsonArray throw, and
        // an entry missing either field fails with an exception instead of being skipped.
        return json?.asJsonArray?.map {
            val meshId: Long = getMeshId(it)
            val devicesIds: List<String> = getDevicesIds(it)
            CloudMeshConfig(meshId, devicesIds)
        } ?: emptyList()
    }

    private fun getDevicesIds(it: JsonElement): List<String> =
        it.asJsonObject
            .getAsJsonArray("devices")
            .map { it.asString }

    private fun getMeshId(it: JsonElement): Long =
        it.asJsonObject
            .getAsJsonPrimitive("mesh_identifier")
            .asLong
}
