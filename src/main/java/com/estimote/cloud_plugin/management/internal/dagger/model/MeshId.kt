package com.estimote.cloud_plugin.management.internal.dagger.model

/**
 * The mesh a device belongs to; a null id means the device has no mesh configured.
 */
data class MeshId(val meshId: Long?)
