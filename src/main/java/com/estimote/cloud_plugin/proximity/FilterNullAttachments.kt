/*
 * RxJava mapper that keeps only attachments for which hasAttachment is true, removing devices
 * whose tags held no attachment object.
 */
package com.estimote.cloud_plugin.proximity

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment

import io.reactivex.functions.Function

internal object FilterNullAttachments
    : Function<List<ProximityAttachment>, List<ProximityAttachment>> {

    @Throws(Exception::class)
    override fun apply(attachments: List<ProximityAttachment>)
            = attachments.filter { it.hasAttachment() }
}
