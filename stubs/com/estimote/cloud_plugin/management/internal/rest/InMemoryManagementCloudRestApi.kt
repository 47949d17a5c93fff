// Stand-in for the maker's cloud REST server (not reachable here), written for this project: it
// answers the ManagementCloudRestApi calls from devices, meshes, messages and commands held in
// memory, and keeps what the client sends.
package com.estimote.cloud_plugin.management.internal.rest

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse
import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Every call runs its body through answer, which defers it to subscription and holds the same
 * instance lock that addDevice, putMeshMessage and addCommands take. getDeviceMeshId errors for an
 * unregistered device, while an unknown mesh gives an empty message at settings version 0.
 * getMeshesList groups device ids by their non-null mesh. confirmMeshSettings stores versions only
 * for registered devices. updateSettingsVersion keeps the first mesh advertiser's
 * settings_version. The public maps and the list let a test read back what the client sent.
 */
class InMemoryManagementCloudRestApi : ManagementCloudRestApi {

    private val deviceMeshes = LinkedHashMap<String, Long?>()
    private val meshMessages = HashMap<Long, CloudMeshMessage>()
    private val commands = HashMap<String, MutableList<String>>()

    /** Settings version each device reported, by device id. */
    val deviceSettingsVersions = HashMap<String, Int>()
    /** Buffer confirmations received, by mesh id. */
    val meshBuffers = HashMap<Long, String>()
    val scanReports = ArrayList<MeshScanReport>()

    /** Registers a device, in a mesh or (meshId null) in none. */
    fun addDevice(deviceId: String, meshId: Long?) = synchronized(this) { deviceMeshes[deviceId] = meshId }

    fun putMeshMessage(meshId: Long, data: ByteArray, settingsVersion: Int) = synchronized(this) {
        meshMessages[meshId] = CloudMeshMessage(meshId, data, settingsVersion)
    }

    fun addCommands(deviceId: String, vararg deviceCommands: String) = synchronized(this) {
        commands.getOrPut(deviceId) { ArrayList() }.addAll(deviceCommands)
    }

    override fun getDeviceMeshId(deviceId: String): Observable<MeshId> = answer {
        if (!deviceMeshes.containsKey(deviceId)) throw NoSuchElementException("No device $deviceId")
        MeshId(deviceMeshes[deviceId])
    }

    override fun getMeshMessage(meshId: Long): Observable<CloudMeshMessage> = answer {
        meshMessages[meshId] ?: CloudMeshMessage(meshId, ByteArray(0), 0)
    }

    override fun updateSettingsVersion(deviceId: String, body: JsonObject): Observable<JsonObject> = answer {
        deviceSettingsVersions[deviceId] = body.getAsJsonObject("settings")
                .getAsJsonObject("advertisers").getAsJsonArray("mesh")[0].asJsonObject
                .get("settings_version").asInt
        body
    }

    override fun putMeshMessageBuffer(meshId: Long, message: BufferConfirmationMessage): Completable =
            Completable.fromObservable(answer { meshBuffers[meshId] = message.buffer })

    override fun getCommandsForDevice(deviceId: String): Observable<CloudCommands> = answer {
        CloudCommands(commands[deviceId].orEmpty().toList())
    }

    override fun deleteCommands(deviceId: String): Completable =
            Completable.fromObservable(answer { commands.remove(deviceId) ?: Unit })

    override fun confirmCommands(deviceId: String, commands: CloudCommands): Completable =
            Completable.fromObservable(answer { this.commands[deviceId]?.removeAll(commands.commands) ?: Unit })

    override fun getMeshesList(): Observable<CloudMeshConfigs> = answer {
        CloudMeshConfigs(deviceMeshes.entries.filter { it.value != null }
                .groupBy({ it.value!! }, { it.key })
                .map { CloudMeshConfig(it.key, it.value) })
    }

    override fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion> = answer {
        CloudMeshSettingsVersion(meshId, meshMessages[meshId]?.settingsVersion ?: 0)
    }

    override fun confirmMeshSettings(requests: List<MeshSettingsConfirmationRequest>):
            Observable<MeshSettingsConfirmationResponse> = answer {
        val known = requests.filter { deviceMeshes.containsKey(it.deviceId) }
        known.forEach { deviceSettingsVersions[it.deviceId] = it.settingsVersion }
        MeshSettingsConfirmationResponse(known.map { it.deviceId })
    }

    override fun sendMeshScanReport(report: MeshScanReport): Observable<MeshScanReportResponse> = answer {
        scanReports.add(report)
        MeshScanReportResponse(deviceMeshes.containsValue(report.meshId))
    }

    /** Answers on subscription, as a request to the server would, one call at a time. */
    private fun <T : Any> answer(body: () -> T): Observable<T> =
            Observable.fromCallable { synchronized(this) { body() } }
}
