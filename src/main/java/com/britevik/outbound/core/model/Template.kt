package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A template record. */
@Serializable
data class Template(
    @SerialName("_id") override val id: String = "",
    val name: String? = null,
) : ApiRecord
