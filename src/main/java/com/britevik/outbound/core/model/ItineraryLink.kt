/*
 * A serializable, labelled URL attached to an itinerary, with every field defaulting to empty.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ItineraryLink(
    val id: String = "",
    val label: String = "",
    val url: String = "",
)
