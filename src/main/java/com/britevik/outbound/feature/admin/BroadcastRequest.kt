package com.britevik.outbound.feature.admin

import kotlinx.serialization.Serializable

/**
 * Body of `POST notifications/broadcast`: [audience] is "trip" or "all", and [tripId] is set only
 * for a trip broadcast.
 */
@Serializable
data class BroadcastRequest(
    val title: String,
    val body: String,
    val audience: String,
    val tripId: String? = null,
)
