package com.britevik.outbound.core.maps

import kotlinx.serialization.Serializable

/**
 * A polyline drawn on the map through [coordinates].
 *
 * [color] is `#RRGGBB` hex. [width] is the line width. [dashed] draws a dashed line. [geodesic]
 * draws each segment along the great circle between its ends instead of a straight line.
 */
@Serializable
data class MapPolyline(
    val coordinates: List<List<Double>>,
    val color: String = "#5FBCEA",
    val width: Int = 4,
    val dashed: Boolean = false,
    val geodesic: Boolean = false,
)
