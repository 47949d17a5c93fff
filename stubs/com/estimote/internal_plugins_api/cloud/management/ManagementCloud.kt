// Stand-in for the Estimote internal plugins API (com.estimote.internal_plugins_api), written for this
// project from the calls of com.estimote.cloud_plugin: only the members that those files use.
package com.estimote.internal_plugins_api.cloud.management

import io.reactivex.Completable
import io.reactivex.Observable

/** The management cloud client that a mesh plugin talks to. */
interface ManagementCloud {
    fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage>
    fun updateSettingsVersion(deviceId: String, cloudMessage: CloudMeshMessage): Observable<CloudMeshMessage>
    fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): Completable
    fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands>
    fun deleteCommands(deviceId: CloudDeviceId): Completable
    fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable
    fun getMeshesList(): Observable<List<CloudMeshConfig>>
    fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion>
    fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>):
            Observable<MeshSettingsConfirmationResponse>
    fun sendMeshScanReport(meshScanReport: MeshScanReport): Observable<MeshScanReportResponse>
}
