/*
 * A serializable record holding an optional URL and title.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id is serialized under the key _id.
 */
@Serializable
data class Link(
    @SerialName("_id") override val id: String = "",
    val url: String? = null,
    val title: String? = null,
) : ApiRecord
