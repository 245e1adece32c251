package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's roles and permissions within a trip. Wire keys are `_id` for the
 * id and camelCase for the rest. `roles[]` / `permissions[]` hold raw wire
 * strings.
 */
@Serializable
data class UserTripRole(
    @SerialName("_id") override val id: String = "",
    val accountId: String? = null,
    val tripId: String? = null,
    val roles: List<String> = emptyList(),
    val permissions: List<String> = emptyList(),
    val isActive: Boolean? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
) : ApiRecord
