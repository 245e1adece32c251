package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes; the id comes from
 * the "_id" key, and an absent waterways array becomes an empty list rather than null. The
 * operator, venue, age and head-count fields the trip detail shows default to empty, zero or false.
 */
@Serializable
data class Trip(
    @SerialName("_id") override val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val tripType: String? = null,
    val status: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val startLocation: String? = null,
    val endLocation: String? = null,
    val suggestedDepartureAirport: String? = null,
    val suggestedArrivalAirport: String? = null,
    val durationDays: Int? = null,
    val durationNights: Int? = null,
    val tagline: String? = null,
    val highlights: String? = null,
    val category: String? = null,
    val tags: String? = null,
    val heroImage: String? = null,
    val pinImage: String? = null,
    val timezone: String? = null,
    val venueId: String? = null,
    val url: String? = null,
    val waterways: List<String> = emptyList(),
    val tripIdentifier: String? = null,
    val operatorName: String = "",
    val venueName: String = "",
    val minAge: Int = 0,
    val totalTravelers: Long = 0,
    val totalCompanions: Long = 0,
    val companionsFull: Boolean = false,
    val totalCrew: Long = 0,
    val crewFull: Boolean = false,
    val companionJoinMode: String? = null,
    val createdAt: String? = null,
) : ApiRecord {
    /** The companion join mode, derived from the raw [companionJoinMode] string; null when unknown. */
    val parsedCompanionJoinMode: CompanionJoinMode?
        get() = CompanionJoinMode.from(companionJoinMode)
}
