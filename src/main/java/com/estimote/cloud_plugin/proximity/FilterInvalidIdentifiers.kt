/*
 * RxJava mapper that keeps only attachments with a non-empty device id, dropping those whose
 * identifier was absent and so reads as an empty string.
 */
package com.estimote.cloud_plugin.proximity

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment

import io.reactivex.functions.Function

internal object FilterInvalidIdentifiers
    : Function<List<ProximityAttachment>, List<ProximityAttachment>> {

    @Throws(Exception::class)
    override fun apply(attachments: List<ProximityAttachment>)
            = attachments.filter { it.deviceId.isNotEmpty() }
}
