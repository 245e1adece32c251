/*
 * Serializable API record whose id comes from the "_id" key; every field has a default, so a
 * missing id stays empty and marks the record new.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CrewAssignment(
    @SerialName("_id")
    override val id: String = "",
    val crewMemberId: String? = null,
    val tripId: String? = null,
    val title: String? = null,
    val sortOrder: Int? = null,
    val createdAt: String? = null,
) : ApiRecord
