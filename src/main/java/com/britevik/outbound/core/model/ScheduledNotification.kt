/*
 * Models one scheduled notification record for JSON: when it fires and in which timezone, who it
 * targets, the message text and push delivery options, and fields for send results such as counts
 * and error text.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization maps the JSON key _id onto id, which also overrides ApiRecord's id. Every
 * other property is nullable and defaults to null, so a payload missing any of those keys still
 * decodes, and a missing _id yields an empty string.
 */
@Serializable
data class ScheduledNotification(
    @SerialName("_id") override val id: String = "",
    val status: String? = null,
    val fireAt: String? = null,
    val timezone: String? = null,
    val audienceType: String? = null,
    val tripId: String? = null,
    val role: String? = null,
    val environment: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val body: String? = null,
    val sound: String? = null,
    val badge: Int? = null,
    val threadId: String? = null,
    val category: String? = null,
    val interruptionLevel: String? = null,
    val relevanceScore: Double? = null,
    val mutableContent: Boolean? = null,
    val contentAvailable: Boolean? = null,
    val targetContentId: String? = null,
    val collapseId: String? = null,
    val expiration: Int? = null,
    val priority: Int? = null,
    val pushType: String? = null,
    val dataJSON: String? = null,
    val sourceItineraryId: String? = null,
    val createdBy: String? = null,
    val createdByName: String? = null,
    val createdAt: String? = null,
    val sentAt: String? = null,
    val recipientCount: Int? = null,
    val sentCount: Int? = null,
    val failedCount: Int? = null,
    val errorText: String? = null
) : ApiRecord
