package com.britevik.outbound.feature.trips

// One leg of travel between two points, with its distance in miles.
data class TravelLeg(val from: NamedPoint, val to: NamedPoint, val miles: Double)
