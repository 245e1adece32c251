package com.britevik.outbound.core.auth

import kotlinx.serialization.Serializable

/**
 * Serializable pair of Apple credentials; private, so usable only within this file.
 */
@Serializable
private data class AppleSignInRequest(
    val identityToken: String,
    val authorizationCode: String
)
