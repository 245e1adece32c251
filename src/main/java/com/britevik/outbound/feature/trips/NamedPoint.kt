package com.britevik.outbound.feature.trips

// A named point with its latitude and longitude.
data class NamedPoint(val name: String, val latitude: Double, val longitude: Double)
