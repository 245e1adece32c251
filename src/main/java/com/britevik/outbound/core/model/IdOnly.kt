package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Minimal record that carries only its `_id`. */
@Serializable
data class IdOnly(@SerialName("_id") override val id: String = "") : ApiRecord
