/*
 * Serializable notification record; id maps to the JSON key "_id", and defaults let missing keys
 * decode.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OBNotification(
    @SerialName("_id")
    override val id: String = "",
    val name: String? = null,
    val date: String? = null,
) : ApiRecord
