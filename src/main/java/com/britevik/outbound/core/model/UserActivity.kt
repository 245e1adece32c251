/*
 * Holds one activity record for kotlinx.serialization to read from and write to JSON, with the
 * record's id carried under the "_id" key. It satisfies the ApiRecord contract through the
 * overridden id.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still works when a key is missing. Dates and
 * timestamps stay as raw strings and are not parsed here.
 */
@Serializable
data class UserActivity(
    @SerialName("_id") override val id: String = "",
    val tripId: String? = null,
    val accountId: String? = null,
    val sharedWithAccountIds: List<String>? = null,
    val name: String? = null,
    val description: String? = null,
    val activityType: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val allDay: Boolean? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationName: String? = null,
    val locationIdentifier: String? = null,
    val notes: String? = null,
    val url: String? = null,
    val confirmationCode: String? = null,
    val createdAt: String? = null
) : ApiRecord
