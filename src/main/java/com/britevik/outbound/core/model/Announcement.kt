package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Mirrors `Announcement` on the API. */
@Serializable
data class Announcement(
    @SerialName("_id") override val id: String = "",
    val subject: String? = null,
    val message: String? = null,
    val tripId: String? = null,
    val accountId: String? = null,
    val sharedWithAccountIds: List<String>? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val allDay: Boolean? = null,
    val image: String? = null,
    val attachment: String? = null,
    val featuredImage: String? = null,
    val galleryImages: List<String> = emptyList(),
    val documents: List<String> = emptyList(),
    val startLocation: String? = null,
    val endLocation: String? = null,
    val timezone: String? = null,
    val sendNotification: Boolean? = null,
    val notificationDate: String? = null,
    val createdAt: String? = null,
) : ApiRecord
