package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A key/value setting record. */
@Serializable
data class Setting(
    @SerialName("_id") override val id: String = "",
    val key: String? = null,
    val value: String? = null,
) : ApiRecord
