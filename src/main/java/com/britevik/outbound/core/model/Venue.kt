/*
 * Holds one venue record decoded by kotlinx.serialization and exposed through ApiRecord's id
 * property.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any key may be missing from the payload and decoding still
 * succeeds; id is read from the "_id" key.
 */
@Serializable
data class Venue(
    @SerialName("_id") override val id: String = "",
    val name: String? = null,
    val nickname: String? = null,
    val tripType: String? = null,
    val operatorName: String? = null,
    val description: String? = null,
    val capacity: Int? = null,
    val yearBuilt: Int? = null,
    val features: String? = null,
    val images: List<String> = emptyList(),
    val imoNumber: String? = null,
    val mmsi: String? = null,
    val url: String? = null,
    val heroImage: String? = null,
    val venueGroupId: String? = null,
    val createdAt: String? = null,
) : ApiRecord
