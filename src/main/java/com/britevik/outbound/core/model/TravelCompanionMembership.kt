/*
 * Serializable record tying an account to a group or trip, with inviter, status and timestamps
 * kept as raw strings.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TravelCompanionMembership(
    @SerialName("_id") override val id: String = "",
    val groupId: String? = null,
    val tripId: String? = null,
    val accountId: String? = null,
    val status: String? = null,
    val invitedByAccountId: String? = null,
    val createdAt: String? = null,
    val acceptedAt: String? = null
) : ApiRecord
