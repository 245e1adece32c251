package com.britevik.outbound.core.auth

import kotlinx.serialization.Serializable

/**
 * Serializable pair of Apple credentials, the body of `auth/apple`.
 */
@Serializable
data class AppleSignInRequest(
    val identityToken: String,
    val authorizationCode: String
)
