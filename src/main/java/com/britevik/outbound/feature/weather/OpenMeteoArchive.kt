package com.britevik.outbound.feature.weather

import kotlinx.serialization.Serializable

/**
 * Open-Meteo archive response; only the daily block is decoded.
 */
@Serializable
data class OpenMeteoArchive(
    val daily: ArchiveDaily? = null,
)
