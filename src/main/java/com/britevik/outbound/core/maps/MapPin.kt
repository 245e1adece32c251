package com.britevik.outbound.core.maps

import kotlinx.serialization.Serializable

/**
 * A pin on a map at [lat] / [lng].
 */
@Serializable
data class MapPin(
    val id: String,
    val lat: Double,
    val lng: Double,
    val title: String = "",
    val subtitle: String = "",

    /** "#RRGGBB" — pin's colour. */
    val color: String = "#2C3077",

    /** Glyph name. May be empty. */
    val glyph: String = "",

    val image: String? = null,
)
