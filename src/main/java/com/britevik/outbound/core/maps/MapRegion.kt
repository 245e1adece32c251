package com.britevik.outbound.core.maps

/** Map center with the visible latitude/longitude span around it. */
data class MapRegion(
    val latitude: Double,
    val longitude: Double,
    val latitudeDelta: Double = 0.02,
    val longitudeDelta: Double = 0.02,
)
