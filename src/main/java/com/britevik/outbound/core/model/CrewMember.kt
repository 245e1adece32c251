/*
 * Models one crew member record for JSON serialization, exposing its id through ApiRecord.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes, and id is read from the
 * "_id" key.
 */
@Serializable
data class CrewMember(
    @SerialName("_id") override val id: String = "",
    val venueGroupId: String? = null,
    val name: String? = null,
    val title: String? = null,
    val bio: String? = null,
    val photoUrl: String? = null,
    val homeCountry: String? = null,
    val isActive: Boolean? = null,
    val sortOrder: Int? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
) : ApiRecord
