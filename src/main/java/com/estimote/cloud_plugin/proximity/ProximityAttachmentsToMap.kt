/*
 * RxJava mapper that indexes attachments by device id. When two share an id, associateBy keeps the
 * later one in list order.
 */
package com.estimote.cloud_plugin.proximity

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment

import io.reactivex.functions.Function

internal object ProximityAttachmentsToMap
    : Function<List<ProximityAttachment>, Map<String, ProximityAttachment>> {

    @Throws(Exception::class)
    override fun apply(attachments: List<ProximityAttachment>)
            = attachments.associateBy { it.deviceId }
}
