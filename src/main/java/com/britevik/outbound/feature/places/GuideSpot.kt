package com.britevik.outbound.feature.places

import kotlinx.serialization.Serializable

/**
 * One "worth a look" spot of a [com.britevik.outbound.core.model.PlaceGuide], decoded from the
 * guide's `spots` JSON string. Only the name is required; a spot with a [url] opens it.
 */
@Serializable
data class GuideSpot(
    val name: String,
    val category: String? = null,
    val walkingMinutes: Int? = null,
    val description: String? = null,
    val url: String? = null,
)
