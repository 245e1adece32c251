package com.britevik.outbound.core.auth

import kotlinx.serialization.Serializable

/** Reply of `me`: the signed-in account's role names; an absent array decodes as empty. */
@Serializable
data class MeResponse(
    val roles: List<String> = emptyList(),
)
