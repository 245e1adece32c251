/*
 * A serializable record pairing a service and principal with credentials, an optional label and
 * owning user id.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id is serialized under the key _id, and missing fields decode to their defaults.
 */
@Serializable
data class Keychain(
    @SerialName("_id") override val id: String = "",
    val label: String? = null,
    val service: String? = null,
    val principal: String? = null,
    val credentials: String? = null,
    val userId: String? = null,
) : ApiRecord
