/*
 * Holds a trip companion group record for kotlinx.serialization, mapping the JSON key _id to the
 * ApiRecord id.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any of these keys still decodes.
 */
@Serializable
data class TravelCompanionGroup(
    @SerialName("_id") override val id: String = "",
    val tripId: String? = null,
    val name: String? = null,
    val createdByAccountId: String? = null,
    val groupConversationId: String? = null,
    val createdAt: String? = null,
) : ApiRecord
