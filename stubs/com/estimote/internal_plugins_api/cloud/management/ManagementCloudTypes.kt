// Stand-in for the Estimote internal plugins API (com.estimote.internal_plugins_api), written for this
// project from the calls of com.estimote.cloud_plugin: only the members that those files use.
// The value types of the management cloud.
package com.estimote.internal_plugins_api.cloud.management

data class CloudDeviceId(val id: String)

data class CloudCommands(val commands: List<String>)

/** The hex string of a mesh message's data, sent back to confirm that it was buffered. */
data class BufferConfirmationMessage(val buffer: String)

data class CloudMeshConfig(val meshId: Long, val devicesIds: List<String>)

data class CloudMeshConfigs(val meshConfigs: List<CloudMeshConfig>)

class CloudMeshMessage(val meshId: Long, val data: ByteArray, val settingsVersion: Int)

data class CloudMeshSettingsVersion(val meshId: Long, val settingsVersion: Int)

data class MeshSettingsConfirmationRequest(val deviceId: String, val settingsVersion: Int)

data class MeshSettingsConfirmationResponse(val confirmedDevicesIds: List<String>)

data class MeshScanReport(val meshId: Long, val devicesIds: List<String>)

data class MeshScanReportResponse(val accepted: Boolean)
