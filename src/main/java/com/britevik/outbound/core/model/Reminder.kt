package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded with kotlinx.serialization: id reads from the JSON key "_id", and every property has a
 * default, so fields missing from a payload become an empty id or null.
 */
@Serializable
data class Reminder(
    @SerialName("_id") override val id: String = "",
    val title: String? = null,
    val notes: String? = null,
    val tripId: String? = null,
    val accountId: String? = null,
    val sharedWithAccountIds: List<String>? = null,
    val date: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationName: String? = null,
    val locationIdentifier: String? = null,
    val image: String? = null,
    /** When the reminder was ticked off, in epoch milliseconds; null while it is open. */
    val completedAtMs: Long? = null,
    val createdAt: String? = null,
) : ApiRecord {
    /**
     * Computed from completedAtMs alone, so any timestamp, even 0, counts as done. As a getter
     * with no backing field, it is not serialized.
     */
    val isDone: Boolean get() = completedAtMs != null
}
