/*
 * Holds one photo record decoded from JSON, implementing ApiRecord with its id read from the "_id"
 * key.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any field is absent; a missing id
 * becomes an empty string.
 */
@Serializable
data class Photo(
    @SerialName("_id") override val id: String = "",
    val tripId: String? = null,
    val resourceType: String? = null,
    val resourceId: String? = null,
    val accountId: String? = null,
    val profileId: String? = null,
    val key: String? = null,
    val url: String? = null,
    val visibility: String? = null,
    val caption: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val createdAt: String? = null,
) : ApiRecord
