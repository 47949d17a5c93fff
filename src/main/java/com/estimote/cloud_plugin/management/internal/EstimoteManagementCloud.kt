/*
 * Implements ManagementCloud on top of ManagementCloudRestApi: each public call forwards to one
 * REST call, subscribes on the io scheduler and delivers results on the Android main thread.
 * Reading a device's mesh message is a chain of steps: look up the device's mesh id, stop quietly
 * if none is set, fetch that mesh's message, then stop quietly if its data is empty. Buffer
 * uploads send the message data as lowercase hex text.
 */
package com.estimote.cloud_plugin.management.internal

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EstimoteManagementCloud constructor(
        private val restApiManagement: ManagementCloudRestApi
) : ManagementCloud {

    /**
     * When the device has no mesh, or the mesh message has no data, that step emits no item
     * instead of an error. The main-thread hop comes last so subscribers are called there.
     */
    override fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage> =
            getMeshIdForDevice(deviceId)
                    .completeIfThereIsNoMeshConfigured()
                    .mapToMeshMessage()
                    .completeIfThereIsNoMessageForDevice()
                    .executeInBackground()
                    .notifyOnMainThread()

    /**
     * Sends a settings-version update built from the device id and the message's version, then
     * re-emits the same cloudMessage rather than the REST response.
     */
    override fun updateSettingsVersion(deviceId: String,
                                       cloudMessage: CloudMeshMessage): Observable<CloudMeshMessage> =
            restApiManagement
                    .updateSettingsVersion(
                            deviceId,
                            MeshSettingsVersionUpdateFactory()
                                    .create(deviceId, cloudMessage.settingsVersion)
                    )
                    .map { cloudMessage }
                    .executeInBackground()
                    .notifyOnMainThread()


    /**
     * The mesh id selects the buffer, and the payload is the data encoded by toHexString; for
     * example, bytes 0x0A and 0xFF become "0aff".
     */
    override fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): Completable =
            restApiManagement
                    .putMeshMessageBuffer(cloudMessage.meshId, BufferConfirmationMessage(cloudMessage.data.toHexString()))
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands> =
        restApiManagement
            .getCommandsForDevice(deviceId.id)
            .executeInBackground()
            .notifyOnMainThread()

    override fun deleteCommands(deviceId: CloudDeviceId): Completable =
        restApiManagement
            .deleteCommands(deviceId.id)
            .executeInBackground()
            .notifyOnMainThread()

    override fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable =
        restApiManagement
            .confirmCommands(deviceId.id, cloudCommands)
            .executeInBackground()
            .notifyOnMainThread()

    /**
     * Unwraps the CloudMeshConfigs response to its list of configs.
     */
    override fun getMeshesList(): Observable<List<CloudMeshConfig>> =
            restApiManagement.getMeshesList()
                .map { it.meshConfigs }
                .executeInBackground()
                .notifyOnMainThread()

    override fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion> =
            restApiManagement.getMeshSettingsVersion(meshId)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>):
            Observable<MeshSettingsConfirmationResponse> =
            restApiManagement.confirmMeshSettings(confirmationRequests)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun sendMeshScanReport(meshScanReport: MeshScanReport):
            Observable<MeshScanReportResponse> =
            restApiManagement.sendMeshScanReport(meshScanReport)
                    .executeInBackground()
                    .notifyOnMainThread()

    private fun getMeshIdForDevice(deviceId: CloudDeviceId): Observable<MeshId> =
            restApiManagement.getDeviceMeshId(deviceId.id)

    /**
     * Maybe.create completes empty for a null meshId, so later steps never see a null id; this is
     * what keeps the !! in mapToMeshMessage from throwing.
     */
    private fun Observable<MeshId>.completeIfThereIsNoMeshConfigured(): Observable<MeshId> =
            flatMapMaybe { meshId ->
                Maybe.create<MeshId> { emitter ->
                    if (meshId.meshId == null) emitter.onComplete() else emitter.onSuccess(meshId)
                }
            }

    /**
     * Runs after completeIfThereIsNoMeshConfigured in the chain, and tags each fetched message
     * with the mesh id it was requested for.
     */
    private fun Observable<MeshId>.mapToMeshMessage(): Observable<CloudMeshMessage> =
            flatMap { meshId ->
                restApiManagement.getMeshMessage(meshId.meshId!!)
                        .map { CloudMeshMessage(meshId.meshId!!, it.data, it.settingsVersion) }
            }

    /**
     * An empty data array ends that step without emitting, so callers see completion with no item.
     */
    private fun Observable<CloudMeshMessage>.completeIfThereIsNoMessageForDevice(): Observable<CloudMeshMessage> =
            flatMapMaybe { message ->
                Maybe.create<CloudMeshMessage> { emitter ->
                    if (message.data.isEmpty()) emitter.onComplete() else emitter.onSuccess(message)
                }
            }

    /**
     * The subscription, and so the REST work, runs on the io scheduler.
     */
    private fun <T> Observable<T>.executeInBackground(): Observable<T> =
            subscribeOn(Schedulers.io())

    private fun Completable.executeInBackground(): Completable =
            subscribeOn(Schedulers.io())

    /**
     * observeOn moves downstream callbacks to the main thread, so it must stay last in each chain.
     */
    private fun <T> Observable<T>.notifyOnMainThread(): Observable<T> =
            observeOn(AndroidSchedulers.mainThread())

    private fun Completable.notifyOnMainThread(): Completable =
            observeOn(AndroidSchedulers.mainThread())

    private val HEX_CHARS = "0123456789abcdef".toCharArray()

    /**
     * Each byte gives two lowercase hex digits, high nibble first. Masking with 0xF0 and 0x0F
     * keeps both indices in 0..15 even for negative bytes: -1 becomes int 0xFFFFFFFF, giving
     * indices 15 and 15, so "ff". An empty array gives an empty string.
     */
    fun ByteArray.toHexString() : String {
        var result = ""
        forEach {
            val octet = it.toInt()
            val firstIndex = (octet and 0xF0).ushr(4)
            val secondIndex = octet and 0x0F
            result += "${HEX_CHARS[firstIndex]}${HEX_CHARS[secondIndex]}"
        }
        return result
    }
}
