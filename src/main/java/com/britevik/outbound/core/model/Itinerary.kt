/*
 * Holds one itinerary as a kotlinx.serialization record; every property has a default, so JSON
 * lacking any key still decodes, and id is read from the "_id" key to fill the id that ApiRecord
 * declares.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "links" value decodes into linksJson only when it is a JSON string; nested link data is not
 * parsed into objects here.
 */
@Serializable
data class Itinerary(
    @SerialName("_id") override val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val tripId: String? = null,
    val accountId: String? = null,
    val sharedWithAccountIds: List<String>? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val allDay: Boolean? = null,
    val startLocation: String? = null,
    val endLocation: String? = null,
    val itineraryType: String? = null,
    val heroImage: String? = null,
    val timezone: String? = null,
    val createdAt: String? = null,
    @SerialName("links") val linksJson: String? = null,
    val pushEnabled: Boolean? = null,
    val pushMinutesBefore: Int? = null,
    val pushTitle: String? = null,
    val pushMessage: String? = null,
    val pushSound: Boolean? = null,
) : ApiRecord
