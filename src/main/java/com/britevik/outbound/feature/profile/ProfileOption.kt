package com.britevik.outbound.feature.profile

import kotlinx.serialization.Serializable

/** An option decoded from shared Swift's option list. */
@Serializable
data class ProfileOption(val id: String, val displayName: String, val description: String = "")
