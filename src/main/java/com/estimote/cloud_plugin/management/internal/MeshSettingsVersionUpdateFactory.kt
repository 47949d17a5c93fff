package com.estimote.cloud_plugin.management.internal

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Builds the body that sets a device's mesh settings version, in the shape of the device
 * response that MeshIdDeserializer reads: settings.advertisers.mesh[0].
 */
class MeshSettingsVersionUpdateFactory {

    fun create(deviceId: String, settingsVersion: Int) = JsonObject().apply {
        addProperty("identifier", deviceId)
        add("settings", JsonObject().apply {
            add("advertisers", JsonObject().apply {
                add("mesh", JsonArray().apply {
                    add(JsonObject().apply { addProperty("settings_version", settingsVersion) })
                })
            })
        })
    }
}
