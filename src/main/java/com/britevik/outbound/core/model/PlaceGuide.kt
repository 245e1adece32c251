/*
 * Serializable record for a guide to one place, linking it to a trip, itinerary and location, with
 * a time window and generated text.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id maps to the "_id" key, and every property has a default, so payloads that omit keys still
 * decode. Times and dates stay as unparsed strings.
 */
@Serializable
data class PlaceGuide(
    @SerialName("_id") override val id: String = "",
    val cacheKey: String? = null,
    val tripId: String? = null,
    val placeId: String? = null,
    val itineraryId: String? = null,
    val locationName: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val forDate: String? = null,
    val timezone: String? = null,
    val ashoreFrom: String? = null,
    val ashoreUntil: String? = null,
    val overview: String? = null,
    val model: String? = null,
    val generatedAt: String? = null,
    val expiresAt: String? = null,
    val spots: String? = null,
) : ApiRecord
