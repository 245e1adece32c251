/*
 * Serializable record of a cached waterway, with every field optional text.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id maps to the "_id" key, and absent keys decode to the defaults shown.
 */
@Serializable
data class WaterwayCache(
    @SerialName("_id") override val id: String = "",
    val name: String? = null,
    val bbox: String? = null,
    val coordinates: String? = null,
    val fetchedAt: String? = null,
) : ApiRecord
