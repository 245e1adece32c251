package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Trip

// A Trip paired with its places.
data class MappedTrip(val trip: Trip, val places: List<Place>)
