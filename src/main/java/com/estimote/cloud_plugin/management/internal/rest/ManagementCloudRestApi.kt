/*
 * Declares the management calls to the cloud REST server as RxJava types. Calls that return no
 * data give a Completable, which signals only completion or error. The others give an Observable
 * of the typed response.
 */
package com.estimote.cloud_plugin.management.internal.rest

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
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
 * The management endpoints of the cloud's REST server that EstimoteManagementCloud calls.
 */
interface ManagementCloudRestApi {

    /**
     * The emitted MeshId holds a null id when the device has no mesh configured.
     */
    fun getDeviceMeshId(deviceId: String): Observable<MeshId>

    fun getMeshMessage(meshId: Long): Observable<CloudMeshMessage>

    /**
     * The body is the JSON that MeshSettingsVersionUpdateFactory.create builds for the same device
     * id, and the reply comes back as raw JSON.
     */
    fun updateSettingsVersion(deviceId: String, body: JsonObject): Observable<JsonObject>

    fun putMeshMessageBuffer(meshId: Long, message: BufferConfirmationMessage): Completable

    fun getCommandsForDevice(deviceId: String): Observable<CloudCommands>

    fun deleteCommands(deviceId: String): Completable

    fun confirmCommands(deviceId: String, commands: CloudCommands): Completable

    fun getMeshesList(): Observable<CloudMeshConfigs>

    fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion>

    /**
     * Sends the whole list of confirmation requests at once and answers with a single response.
     */
    fun confirmMeshSettings(requests: List<MeshSettingsConfirmationRequest>):
            Observable<MeshSettingsConfirmationResponse>

    fun sendMeshScanReport(report: MeshScanReport): Observable<MeshScanReportResponse>
}
