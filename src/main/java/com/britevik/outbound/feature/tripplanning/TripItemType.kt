package com.britevik.outbound.feature.tripplanning

/**
 * The kind of plan item a row hands to its edit callback, and the `kind` segment of the
 * `planEditor/{tripId}/{kind}` route: "flight", "hotel" or "activity".
 */
typealias TripItemType = String
