/*
 * Models one reservation record for kotlinx.serialization and exposes its id through ApiRecord.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because every property has a default, missing JSON keys decode to an empty id or null, and the
 * id is read from the "_id" key.
 */
@Serializable
data class Reservation(
    @SerialName("_id") override val id: String = "",
    val reservationId: String? = null,
    val tripId: String? = null,
    val accountId: String? = null,
    val status: String? = null,
    val cabinNumber: String? = null,
    val cabinCategory: String? = null,
    val createdAt: String? = null,
) : ApiRecord
