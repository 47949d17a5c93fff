/*
 * Turns a response object into [CloudCommands] by reading its "data" array and taking each element
 * as a string. A null response, or one without "data", gives an empty command list instead of
 * failing.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * Deserializes the "data" array of a response to [CloudCommands]
 */
class CloudCommandsDeserializer : JsonDeserializer<CloudCommands> {

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?) = json
            .let(this::getCommands)
            .let(::CloudCommands)

    /**
     * Each array element must be a JSON primitive, because asString throws for objects or arrays
     * and that aborts the whole deserialization.
     */
    private fun getCommands(json: JsonElement?) = json
            .let(this::getDataArray)
            ?.map { it.asString }
            ?: emptyList()

    private fun getDataArray(json: JsonElement?) = json
            ?.asJsonObject
            ?.getAsJsonArray("data")

}
