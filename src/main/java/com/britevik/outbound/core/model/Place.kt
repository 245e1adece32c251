/*
 * Holds one serializable place record with optional trip, account, sharing, date, coordinate and
 * location fields; every field has a default, so decoding tolerates missing keys.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id travels under the "_id" JSON key and overrides the id member from ApiRecord.
 */
@Serializable
data class Place(
    @SerialName("_id") override val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val tripId: String? = null,
    val accountId: String? = null,
    val sharedWithAccountIds: List<String>? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationName: String? = null,
    val locationIdentifier: String? = null,
    val relevance: String? = null,
    val createdAt: String? = null
) : ApiRecord
